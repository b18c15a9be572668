package DalriNex;

class FixedHeaderWriter extends ASN1Octets {
    public FixedHeaderWriter() {
        this.typeTag = 12;
    }

    @Override
    public void writeTo(DerOutputStream out) throws AsnException {
        out.writeTagged(this.content, this.typeTag);
    }
}
