/*
 * ASN.1 INTEGER element: it writes its raw data under universal tag 2.
 */
package DalriNex;

class IntegerElement extends Element
{
    public IntegerElement()
    {
        this.tag = 2;
    }

    @Override
    public void encode(BerEncoder ber) throws ExtensionException
    {
        ber.writeTagged(this.data, this.tag);
    }
}// end class IntegerElement
