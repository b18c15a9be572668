package DalriNex;

class ODataListOptions extends Element
{
    public ODataListOptions()
    {
        this.tag = 2;
    }

    @Override
    public void encode(BerEncoder ber) throws ExtensionException
    {
        ber.writeTagged(this.data, this.tag);
    }
}// end class ODataListOptions
