/*
 * Holds shared string constants and helpers for operation names: toOpsName turns a camel-case name
 * into a dotted ops-package name, and stripFormatterPrefix reverses that form and cuts the
 * per-type formatter package prefix off. Two helpers parse long values, one strictly and one with
 * a fallback.
 */
package DalriNex;

public class RsbUtil
{
	/**
	 * These are fixed namespace-declaration snippets that pair a prefix with a namespace name.
	 */
	public static final String NS_RSB = "<ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/>";
	public static final String NS_INFO = "<ns prefix='info' name='http://www.rssbus.com/ns?RsbOps/v2/'/>";
	public static final String NS_FILE = "<ns prefix='file' name='http://www.rssbus.com/ns?RsbOps/v2/'/>";
	public static final String NS_FEED = "<ns prefix='feed' name='http://www.rssbus.com/ns?RsbOps/v2/'/>";
	public static final String NS_DATE = "<ns prefix='date' name=http://www.rssbus.com/formatters/date />";
	public static final String NS_HTML = "<ns prefix=html name=http://www.rssbus.com/formatters/html />";
	public static final String NS_MISC = "<ns prefix=misc name=http://www.rssbus.com/formatters/misc />";
	public static final String NS_MATH = "<ns prefix=math name=http://www.rssbus.com/formatters/math />";
	public static final String NS_FORMAT = "<ns prefix=format name=http://www.rssbus.com/formatters/format />";
	public static final String NS_STRING = "<ns prefix=string name=http://www.rssbus.com/formatters/string />";
	/**
	 * File names for the operation list and the evaluator list.
	 */
	public static final String OPLIST_FILE = "oplist.xml";
	public static final String EVALLIST_FILE = "evallist.xml";

	// Turns "prefixName" into "prefixops.Name"; null for dotted or capitalized names
	public static String toOpsName(String opName)
	{
		if (opName == null || opName.length() == 0)
			return null;

		char[] nameChars = opName.toCharArray();
		int lastDot = opName.lastIndexOf(46);

		// Codes 46 and 65–90 are '.' and 'A'–'Z', so dotted names and names starting with a
		// capital are refused.
		if (lastDot != -1 || (nameChars[0] >= 65 && nameChars[0] <= 90))
			return null;

		int upperIndex = -1;

		for (int i = 0; i < nameChars.length; i++)
		{
			char ch = nameChars[i];

			if (ch >= 65 && ch <= 90)
			{
				upperIndex = i;
				break;
			}
		}

		// An all-lowercase name has no split point and gives null.
		if (upperIndex == -1 || upperIndex == 0)
			return null;

		// Example: "fooBar" splits at index 3, giving "foo" + "ops." + "Bar" = "fooops.Bar".
		return new String(nameChars, 0, upperIndex) + "ops." + opName.substring(upperIndex);
	}

	/**
	 * A null string gives 0 rather than an error, and surrounding whitespace is trimmed before
	 * parsing.
	 */
	public static long parseLongStrict(String numberText) throws DataException
	{
		if (numberText == null)
			return 0;

		try
		{
			return Long.parseLong(numberText.trim());
		}
		catch (Exception x)
		{
			throw new DataException("rsb:StrFormat", "Error parsing long value [" + numberText + "]");
		}
	}

	/**
	 * It falls back to defaultValue for both null and unparsable text, so in practice it does not
	 * throw.
	 */
	public static long parseLongOrDefault(String numberText, long defaultValue) throws DataException
	{
		if (numberText == null)
			return defaultValue;

		try
		{
			return Long.parseLong(numberText.trim());
		}
		catch (Exception x)
		{
			return defaultValue;
		}
	}

	/**
	 * Example: "a.fooops.Bar" has "fooops" as its second-to-last part; the text before "ops" is
	 * "foo", which is longer than one character and starts lowercase, so the name becomes
	 * "fooBar".
	 */
	static String stripFormatterPrefix(String opName, int opType)
	{
		String nName = opName;
		char[] dotChar = { '.' };
		String[] nameParts = opName.split("\\.");

		if (nameParts.length > 1)
		{
			// indexOf finds the first "ops" in that part, so everything from there on is cut off.
			int opsPos = nameParts[nameParts.length - 2].indexOf("ops");

			if (opsPos != -1)
			{
				char[] partChars = nameParts[nameParts.length - 2].substring(0, opsPos).toCharArray();

				if (partChars.length > 1 && partChars[0] >= 97 && partChars[0] <= 122)
					nName = new String(partChars) + nameParts[nameParts.length - 1];
			}
		}

		int thisPos = 0;
		String targetPrefix = null;

		// Type codes 2, 3 and 4 each select a package prefix; any other code leaves the name as
		// computed above.
		switch (opType)
		{
			case 2:
			{
				targetPrefix = "rssbus.formatters.";
				break;
			}
			case 3:
			{
				targetPrefix = "rssbus.itemformatters.";
				break;
			}
			case 4:
			{
				targetPrefix = "rssbus.feedformatters.";
				break;
			}
		}

		if (targetPrefix != null)
		{
			thisPos = nName.indexOf(targetPrefix);

			// Only the text after the prefix is kept, in lowercase, e.g. "Upper" after the prefix
			// becomes "upper".
			if (thisPos != -1)
				nName = nName.substring(thisPos + targetPrefix.length()).toLowerCase();
		}

		return nName;
	}

	/**
	 * The "name" is the operation's full info XML, not a short name.
	 */
	static String nameOf(OperationInfo op)
	{
		return op.toInfoXml();
	}
}
