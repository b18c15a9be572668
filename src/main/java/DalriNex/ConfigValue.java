package DalriNex;

import java.nio.charset.StandardCharsets;

/**
 * A growable text value of the MySQL client: set, append, compare. Raw bytes are held one char per byte
 * (ISO-8859-1), so setBytes/appendBytes/getBytes give back the same bytes.
 */
class ConfigValue
{
	private final StringBuilder text = new StringBuilder();

	public void set(String value)
	{
		text.setLength(0);
		if (value != null)
			text.append(value);
	}

	public void setValue(String value)
	{
		set(value);
	}

	public String getValue()
	{
		return text.toString();
	}

	public ConfigValue append(String value)
	{
		text.append(value);
		return this;
	}

	public ConfigValue append(long value)
	{
		text.append(value);
		return this;
	}

	public void clear()
	{
		text.setLength(0);
	}

	public int length()
	{
		return text.length();
	}

	public boolean startsWith(String prefix)
	{
		return text.indexOf(prefix) == 0;
	}

	/** Whether the value does not contain the given text. */
	public boolean lacks(String part)
	{
		return text.indexOf(part) < 0;
	}

	public boolean equalsText(String other)
	{
		return getValue().equalsIgnoreCase(other);
	}

	/** Whether the (normalized) value is the given name, ignoring case. */
	public boolean matches(String name)
	{
		return equalsText(name);
	}

	/** Reduces a SQL type name to its upper-case base name: "varchar(20)" to "VARCHAR", "int unsigned" to "INT". */
	public void normalize()
	{
		String value = getValue().trim().toUpperCase();
		int end = 0;
		while (end < value.length() && Character.isLetter(value.charAt(end)))
			end++;
		set(value.substring(0, end));
	}

	public void setBytes(byte[] bytes, int length)
	{
		clear();
		appendBytes(bytes, length);
	}

	public void appendBytes(byte[] bytes, int length)
	{
		text.append(new String(bytes, 0, length, StandardCharsets.ISO_8859_1));
	}

	public byte[] getBytes()
	{
		return getValue().getBytes(StandardCharsets.ISO_8859_1);
	}
}
