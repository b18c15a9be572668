/*
 * ASN.1 BIT STRING element: it writes its raw data under universal tag 0x03.
 */
package DalriNex;

class BitStringElement extends Element {

    public BitStringElement() {
        tag = 0x03;
    }

    @Override
    public void encode(BerEncoder objStream) throws ExtensionException {
        objStream.writeTagged(data, tag);
    }
    
}
