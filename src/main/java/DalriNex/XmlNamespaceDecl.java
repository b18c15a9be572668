package DalriNex;

/**
 * XmlNamespaceDecl represents a prefixed xmlns namespace declaration.
 */
class XmlNamespaceDecl
{
	/** The prefix of this XML namespace. */
	String prefix      = null;
	/** The complete xmlns declaration. */	
	String declaration = null;
	/** The complete namespace URI value. */
	String uri         = null;

	/**
	 * Create a new XML namespace.
	 */
	public XmlNamespaceDecl()
	{
	}

	/**
	 * Create a new XML namespace using the specified declaration.
	 * If the declaration cannot be parsed, the namespace will be invalid.
	 */
	public XmlNamespaceDecl(String decl)
	{
		parseDeclaration(decl);
	}
	

	/**
	 * Programmatically set a namespace for an element. The prefix and 
	 * URI arguments cannot be null or blank.
	 * 
	 * @return null if the prefix or uri is null or blank, otherwise
	 * a compatible xmlns declaration as a String.
	 */
	public String setNamespace(String prefix, String uri)
	{
		clear();
		// Clearing first means a rejected call also drops the previous namespace. Unlike
		// parseDeclaration, the prefix is kept as given without lowercasing.
		if (prefix == null || uri == null || prefix.equals("") || uri.equals(""))
			return null;
		
		this.prefix = prefix;
		this.uri    = uri;
		
		this.declaration = "xmlns:" + prefix + "=\"" + uri + "\"";
		return this.declaration;
	}
	
	/**
	 * Clear the current namespace values. The namespace is LEFT in an invalid
	 * state.
	 */
	private void clear()
	{
		this.prefix      = null;
		this.uri         = null;
		this.declaration = null;
	}
	
	/**
	 * Overwrite the namespace for this object. If a declaration does not properly
	 * declare the xmlns, the namespace is left cleared.
	 *  
	 * @param decl The declaration.
	 */
	public void parseDeclaration(String decl)
	{
		// Set it up to be marked invalid for now
		clear();
		
		// Possible early exit
		if (decl == null || decl.equals("")) return;
		
		int    len     = decl.length();
		
		// Check for xmlns (the only part always present)
		if (len > 6 && decl.substring(0, 6).equals("xmlns:"))
		{
			// Signal that the first part of the declaration is the prefix
			boolean set_prefix = true;

			// Parsing starts right after the six characters "xmlns:". A declaration without that
			// start stays cleared.
			for (int i = 6; i < len; i ++)
			{	
				char ch = decl.charAt(i);

				if ( ch == '=')   // Search for the equals sign
				{ 
					set_prefix = false;
					// Skipping the opening quote and shortening len by one drops the last
					// character as the closing quote. Example: xmlns:A="urn:x" gives prefix a and
					// uri urn:x.
					if (decl.charAt(i + 1) == '"') // trim off the quote following the equals sign if it exists
					{
						i ++;
						len --;
					} 
					continue;
				}

				// Prefix parsing
				if (set_prefix)
				{
					// Ensure lowercase prefix
					if (prefix == null) prefix = "";

					// ASCII upper-case letters are lowered by adding 32, so 'A' (65) becomes 'a'
					// (97).
					if ((ch >= 'A' && ch <= 'Z'))
					{
						prefix += (char)(ch + 32); // Set to lowercase
					}
					else if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9'))
					{
						prefix += ch; // Normal letter or number
					}
					else
					{
						// Any other character in the prefix stops parsing. With no uri read yet,
						// the namespace is cleared below.
						break; // return invalid
					}
				}
				else // Set uri
				{
					if (uri == null) uri = "";
					uri += ch;
				}
			}

			// A declaration with no '=' or nothing after it has no uri and is rejected.
			if (prefix == null || uri == null)
			{
				this.clear();
				return;
			}

			this.declaration = "xmlns:" + prefix + "=\"" + uri + "\"";
		}
	}
}
// EOF
