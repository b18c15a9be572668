/*
 * Formatter that returns the SHA-1 digest of a value's UTF-8 bytes as Base64, or as lowercase hex
 * when its first option parses to false. getInfo returns a markup description of the formatter and
 * its single optional input.
 */
package DalriNex;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;

public class Sha1HashFormatter extends FunctionBase implements Function
{	
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | sha1hash([converttobase64])]' desc='Computes the SHA-1 hash of the attribute value.'>"
		
			+ "<input name='encodetobase64' desc='The optional boolean value that specifies whether to" +
			  " convert the result into a base 64 encoded string. Default is true.' values='true, false' def='true' />"
		
			+ "<ns prefix=Miscellaneous    name=http://www.rssbus.com/formatters/misc />"
			
			+ "<output desc='The base 64 encoded SHA1 hash.'/></rsb:info>";		
	}	
	
	@Override
	public String computeHash(String value, String[] options) throws DataException 
	{
		try 
		{
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			
			byte[] hashBytes = sha.digest(value.getBytes("utf-8"));
		    
			// A missing option, or one that parseBool reads as true (its default), keeps Base64
			// output.
			if (options.length > 0 && !StringUtil.parseBool(options[0], true))
			{
				String encoded = HexFormat.of().formatHex(hashBytes);
				
				return encoded;
			}
			else 
				return Base64.getEncoder().encodeToString(hashBytes);
		}			
		catch (Exception f) { throw new DataException(FunctionRegistry.nameOf(this), f.getMessage()); }
	}
}
