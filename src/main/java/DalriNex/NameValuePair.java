/*
 * Parses header-style parameter lists such as a=1; b="x" into NameValuePair objects, in three
 * passes. A character state machine splits names from values, a second pass joins continued parts
 * (name*0, name*1, …) and marks extended name* values, and a last pass decodes every marked value.
 * containsName and valueOfName then look names up without regard to case.
 */
package DalriNex;

import java.util.Vector;

class NameValuePair
{
	private String name = "";
	private String value = "";
	// charset and language parts of an extended ("name*") value: charset'language'value
	private String charsetName;
	private String charsetValue;
	private boolean encoded = false;

	/**
	 * Trimming moves start forward and end back over whitespace; unquoting then drops at most one
	 * leading and one trailing double quote. Inner quotes are kept.
	 */
	private static String extractValue(char[] buf, int start, int end, boolean trim, boolean unquote)
	{
		if (trim)
		{
			while (start < buf.length && Character.isWhitespace(buf[start]))
				start++;

			while (end > start && Character.isWhitespace(buf[end - 1]))
				end--;
		}

		if (unquote)
		{
			if (start < end && buf[start] == '"')
				start++;

			if (start < end && buf[end - 1] == '"')
				end--;
		}

		return new String(buf, start, end - start);
	}

	/**
	 * Uses ';' as the separator.
	 */
	public static Vector parseList(String headerText) throws ExtensionException
	{
		return parseListWithSeparator(headerText, ';');
	}

	// Decodes %XX escapes into bytes and converts them using the given charset
	private static String decodeEncoded(String encodedText, String charsetName, String charsetValue)
	{
		byte[] source = Encoding.toBytes(encodedText);
		ByteBuilder out = new ByteBuilder();
		out.hexToBytes(charsetName);
		int pos = 0;

		while (pos < source.length)
		{
			int value = source[pos++];

			if (value == '%')
			{
				value = HexCodec.parseHexByte(source, pos);
				pos += 2;
			}

			out.appendByte((byte)value);
		}

		return out.decodeString();
	}

	/**
	 * Example: a=1; b="x;y" yields a=1, then b=x;y, because the ';' inside quotes does not end the
	 * value. Text before an '=' with no '=' after it is dropped.
	 */
	public static Vector parseListWithSeparator(String headerText, char separator) throws ExtensionException
	{
		Vector result = new Vector();
		// State 0 reads a name up to '='; state 1 reads a value up to an unquoted separator.
		int state = 0;
		int nameStart = 0;
		int valueStart = 0;
		int tokenStart = 0;
		String currentName = "";
		String currentValue = "";
		int quoteState = 0;
		char[] buf = new char[0];

		if (headerText != null && headerText.length() > 0)
			buf = headerText.toCharArray();

		int index = 0;

		while (index < buf.length)
		{
			char ch = buf[index];

			switch (state)
			{
				case 0:
				{
					if (ch == separator)
						tokenStart = index + 1;
					else if (ch == '=')
					{
						currentName = extractValue(buf, tokenStart, index, true, false);
						tokenStart = index + 1;
						state = 1;
					}

					break;
				}
				case 1:
				{
					// Each double quote flips quoteState, so separators count only outside a pair
					// of quotes.
					if (ch == '"')
						quoteState = (quoteState == 0) ? 1 : 0;
					else if (ch == separator && quoteState == 0)
					{
						currentValue = extractValue(buf, tokenStart, index, true, true);
						result.addElement(new NameValuePair(currentName, currentValue));
						tokenStart = index + 1;
						state = 0;
					}

					break;
				}
			}

			index++;
		}

		// A value that runs to the end of the text has no closing separator, so it is stored here.
		if (state == 1)
		{
			currentValue = extractValue(buf, tokenStart, index, true, true);
			result.addElement(new NameValuePair(currentName, currentValue));
		}

		String zeroName = "";
		String encodedName = "";
		String encodedValue = "";
		NameValuePair zeroNvp = null;

		// Join continued parameters (name*0, name*1, ...) and mark extended values for decoding
		for (index = 0; index < result.size(); index++)
		{
			NameValuePair nvp = (NameValuePair) result.elementAt(index);
			String name = nvp.getName();
			String value = nvp.getValue();
			int zeroIndex = name.indexOf("*0");

			// Example: title*0=ab; title*1=cd renames the first entry to "title" and keeps
			// "title*" as the prefix that later parts must start with. A "*0" at position 0 is not
			// treated as a continuation.
			if (zeroIndex > 0)
			{
				zeroName = name.substring(0, zeroIndex + 1);
				zeroNvp = nvp;
				nvp.setName(name.substring(0, zeroIndex));
			}

			// For name*=cs'lang'text, the two parts before the quotes go to charsetName and
			// charsetValue and only text is kept. With an empty charset part or fewer than two
			// quotes, the whole value is kept but is still marked for decoding.
			if (name.endsWith("*"))
			{
				if (zeroIndex < 0)
					nvp.setName(name.substring(0, name.length() - 1));

				int tick1 = value.indexOf('\'', 0);
				int tick2 = value.indexOf('\'', tick1 + 1);

				if (tick1 > 0 && tick2 > tick1)
				{
					String cs1 = value.substring(0, tick1);
					String cs2 = value.substring(tick1 + 1, tick2);
					value = value.substring(tick2 + 1);
					nvp.charsetName = cs1;
					nvp.charsetValue = cs2;
				}

				nvp.encoded = true;
				nvp.setValue(value);
			}

			// A matching part is appended to the *0 entry and removed; any other name ends the
			// run. In both cases index-- makes the loop look at the entry now sitting at this
			// position.
			if (zeroNvp != null && zeroIndex < 0)
			{
				if (name.startsWith(zeroName))
				{
					zeroNvp.setValue(zeroNvp.getValue() + value);
					result.removeElementAt(index);
				}
				else
				{
					zeroNvp = null;
					zeroName = "";
				}

				index--;
			}
		}

		// Decoding runs only after all parts are joined, so continued extended values are decoded
		// as one string.
		for (index = 0; index < result.size(); index++)
		{
			NameValuePair nvp = (NameValuePair) result.elementAt(index);

			if (nvp.encoded)
				nvp.decodeValue();
		}

		return result;
	}

	/**
	 * Matching ignores case; the first matching entry wins in both lookups.
	 */
	public static boolean containsName(Vector nvpVec, String name)
	{
		for (int i = 0; i < nvpVec.size(); i++)
		{
			NameValuePair nvp = (NameValuePair) nvpVec.elementAt(i);

			if (nvp.matchesName(name))
				return true;
		}

		return false;
	}

	public static String valueOfName(Vector nvpVec, String name)
	{
		for (int i = 0; i < nvpVec.size(); i++)
		{
			NameValuePair nvp = (NameValuePair) nvpVec.elementAt(i);

			if (nvp.matchesName(name))
				return nvp.getValue();
		}

		// A missing name gives "", which cannot be told apart from an empty value.
		return "";
	}

	public NameValuePair(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public void setName(String n)
	{
		name = n;
	}

	public String getName()
	{
		return name;
	}

	public void setValue(String v)
	{
		value = v;
	}

	public String getValue()
	{
		return value;
	}

	public boolean matchesName(String compareWith)
	{
		return compareWith.equalsIgnoreCase(name);
	}

	@Override
	public String toString()
	{
		return name + "=\"" + value + '"';
	}

	/**
	 * The guard makes repeated calls on plain values do nothing.
	 */
	private void decodeValue()
	{
		if (!encoded)
			return;

		value = decodeEncoded(value, charsetName, charsetValue);
	}
}
