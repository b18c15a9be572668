/*
 * Element that BER-encodes its data bytes under universal tag 12, the ASN.1 UTF8String type.
 */
package DalriNex;

class Utf8StringElement extends Element {
    public Utf8StringElement() {
        this.tag = 12;
    }

    @Override
    public void encode(BerEncoder out) throws ExtensionException {
        out.writeTagged(this.data, this.tag);
    }
}
