package DalriNex;

class Pkcs12SafeBag extends Element
{

    public Pkcs12SafeBag()
    {
        flagDecoded = false;
        super.tag = 48;
    }

    @Override
    public void encode(BerEncoder berencoder)
        throws ExtensionException
    {
        BerEncoder berencoder1 = new BerEncoder();
        headerCodec.encode(berencoder1);
        bodyCodec.encode(berencoder1);
        if(flagCodec.isPresent())
        {
            flagCodec.setTag(49);
            flagCodec.encode(berencoder1);
        }
        berencoder1.wrap(super.tag);
        berencoder.write(berencoder1.toByteArray());
    }

    @Override
    protected int decodeContents(byte abyte0[], int i)
    {
        i = headerCodec.decode(abyte0, i);
        if(!headerCodec.decoded)
            return i;
        if(headerCodec.value.equals("1.2.840.113549.1.12.10.1.2"))
        {
            i = bodyCodec.decodeWith(abyte0, i, new EncryptedKeyBag());
            if(!bodyCodec.decoded)
                return i;
        } else
        if(headerCodec.value.equals("1.2.840.113549.1.12.10.1.3"))
        {
            i = bodyCodec.decodeWith(abyte0, i, new Pkcs12CertBag());
            if(!bodyCodec.decoded)
                return i;
        } else
        {
            // built but not thrown; decoding goes on
            ExtensionException extensionexception = new ExtensionException(224, (new StringBuilder()).append("Unrecognized Content-Type object identifier ").append(headerCodec.value).toString());
        }
        if(i < abyte0.length)
        {
            if(!flagDecoded)
                decodeFlag(abyte0, i);
            if(flagCodec.isPresent())
                i = flagCodec.decode(abyte0, i);
        }
        return endDecode(abyte0, i);
    }

    private void decodeFlag(byte abyte0[], int i)
    {
        int j = peekTag(abyte0, i);
        if(j == 49)
            flagCodec.setPresent(true);
        else
            flagCodec.setPresent(false);
        flagDecoded = true;
    }

    private boolean flagDecoded;
    BagId headerCodec = new BagId();
    TaggedValue bodyCodec = new TaggedValue(160);
    BagAttributes flagCodec = new BagAttributes();

}
