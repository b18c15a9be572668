package DalriNex;

/**
 * A collection of static methods for encoding values to the JSON
 * object notation format.
 */
class JsonUtil
{
    /** The first JSON version. */
	public static final String VERSION_1 = "1.0";
	/** The second JSON version. */
	public static final String VERSION_2 = "2.0";
	/** The third JSON version. */
	public static final String VERSION_3 = "3.0";
	
	/** The MIME type of JSON. Can be used as a Content-Type header value. */
	public static String contentType = "application/json";
	
	// tick value of the Unix epoch (01.01.1970)
	private static final long EPOCH_TICKS=621355968000000000L;

	
	/**
	 * Checks if the passed string is a formatted date and returns
	 * the corresponding Java/JavaScript time value. An invalid argument
	 * produces the Epoch value of Jan 1st 1970.
	 * 
	 * @param arg The date value. Could be anything.
	 * @return The JSON date object (epoch value).
	 */
	public static String toJsonDate(String arg)
	{
		long ejsTicks = 0;

		try
		{
			// Subtracting the epoch tick value and dividing by 10000 gives the number written out.
			// Any parse failure leaves 0, the epoch.
			ejsTicks = (DateUtil.parse(arg, null).getTicks() - EPOCH_TICKS) / 10000;
		}
		catch (Exception ignore) {}

		// The doubled backslashes give the literal text \/Date(n)\/, for example \/Date(0)\/ for
		// invalid input.
		return "\\/Date(" + ejsTicks + ")\\/"; // Common JSON notation
	}

	/**
	 * Converts the passed value to a JSON boolean.
	 * 
	 * @param arg The boolean value.
	 * @return The JSON boolean object as a string.
	 */
	public static String toJsonBoolean(String arg)
	{
		try
		{
			// Unparsable values and exceptions both produce "false".
			return StringUtil.parseBool(arg, false) ? "true" : "false";
		}
		catch (Exception ignore) {}
		return "false";
	}

    // escapes the special characters of a JSON string
	 public static String escapeJson(String arg)
	  {
	      // arg must not be null. Its length is read before any check.
	      String result = "";
	      
	      for(int i = 0 ; i < arg.length() ; ++i)
	      {
	    	  char c = arg.charAt(i);
	    	  // Quote, backslash, slash and the listed control characters are escaped, so a/b
	    	  // becomes a\/b. All other characters are copied unchanged.
	    	  if( c == '"')
	    		  result += "\\\"";
	    	  else if( c == '\n')
	    		  result += "\\n";
	    	  else if( c == '\r')
	    		  result += "\\r";
	    	  else if( c == '\t')
	    		  result += "\\t";
	    	  else if( c == 0x08)
	    		  result += "\\b";
	    	  else if( c == 0x0C)
	    		  result += "\\f";
	    	  else if( c == 0x2F)
	    		  result += "\\/";
	    	  else if( c == 0x5C)
	    		  result += "\\\\";
	    	  else
	    		  result += c;
	      }

	      return result;
	  }
}

// eof.
