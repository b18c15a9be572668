package DalriNex;

class Pkcs12CertBag extends BmpString
{
	ServiceBase contentType = new ServiceBase();
	
	TaggedValue certificates = new TaggedValue(160);
	
	public Pkcs12CertBag() { tag = 48; }
	
	@Override
	public void encode(DerStream out) throws ProtocolException2
	{ 
		DerStream d = new DerStream();	
		
		contentType.encode(d);	
		certificates.encode(d); // SEQUENCE OF CertBag
		
		d.writeTag(tag);
		out.writeEncoded(d.getBuffer(), d.getTagClass(), d.getTagNumber(), d.getLength());
	}
	
	@Override
	public void decode(DerStream in) throws ProtocolException2
	{
		DerStream context = in.readNested();		
		checkTag(context);
		
		// read the content type       
		contentType.decode(context);
		
		ProtocolException2 error = null;
		
		if (contentType.oid.equals(("1.2.840.113549.1.9.22.1")))
		{
			certificates.decode(context, new CertBag());
		}
		else
		{
			error = new ProtocolException2
			(
					224, 
					"Unrecognized Content-Type object identifier " + contentType.oid					
			);			
		}
		
		context.checkEnd();
		
		if (error != null)
			throw error;
	}
}
