/*
 * Holds one string. It writes the string as bytes with valueType 19 and reads bytes back into
 * text, leaving finishRead to complete the read.
 */
package DalriNex;

class TextProperty extends BaseProperty {
	
	String text = ""                                                                         ;
	
	
	public TextProperty() {
		this.valueType = 19;
	}	
	
	public TextProperty(String text) {
		this.valueType = 19;
		this.text = text;
	}		
	
	@Override
	public void write(PropertyStream str) throws ExtensionException
	{
        str.writeValue(Encoding.toBytes(text), valueType);       
		
	}

	
	@Override
	public void read(PropertyStream str) throws ExtensionException
	{
		this.text = Encoding.toText(str.readBytes());
		finishRead(str);
	}	
	
	
}
