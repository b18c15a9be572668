/*
 * ASN.1 SEQUENCE element holding a content-type object identifier and a [0]-tagged certificate
 * value. encode writes both into a nested encoder and wraps them in the SEQUENCE tag, and decode
 * reads them back from a DerReader.
 */
package DalriNex;

class Pkcs12CertBag extends Element
{
	ObjectIdentifier contentType = new ObjectIdentifier();
	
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
	public void decode(DerReader in) throws ExtensionException
	{
		DerReader context = in.readNested();		
		checkTag(context);
		
		// read the content type       
		contentType.decode(context);
		
		ExtensionException error = null;
		
		// Only this content-type object identifier is decoded. Any other is saved as error code
		// 224.
		if (contentType.value.equals(("1.2.840.113549.1.9.22.1")))
		{
			certificates.decode(context, new ContentBytes());
		}
		else
		{
			error = new ExtensionException
			(
					224, 
					"Unrecognized Content-Type object identifier " + contentType.value					
			);			
		}
		
		// finish runs before the saved error is thrown, so it runs on both paths.
		context.finish();
		
		if (error != null)
			throw error;
	}
}
