package DalriNex;

class Pkcs12CertBag extends Element
{
	SupportBase contentType = new SupportBase();
	
	TaggedValue certificates = new TaggedValue(160);
	
	public Pkcs12CertBag() { tag = 48; }
	
	@Override
	public void encode(BerEncoder out) throws ExtensionException
	{ 
		BerEncoder d = new BerEncoder();	
		
		contentType.encode(d);	
		certificates.encode(d); // SEQUENCE OF CertBag
		
		d.wrap(tag);
		out.write(d.toByteArray());
	}
	
	@Override
	protected int decodeContents(byte[] in, int pos)
	{
		
		// read the content type       
		pos = contentType.decode(in, pos);
		
		ExtensionException error = null;
		
		if (contentType.value.equals(("1.2.840.113549.1.9.22.1")))
		{
			pos = certificates.decodeWith(in, pos, new ContentBytes());
		}
		else
		{
			error = new ExtensionException
			(
					224, 
					"Unrecognized Content-Type object identifier " + contentType.value					
			);			
		}
		
		pos = endDecode(in, pos);
		
		if (error != null)
			throw error;
		return pos;
	}
}
