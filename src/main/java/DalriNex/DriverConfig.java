package DalriNex;

import java.util.Hashtable;

/**
 * The settings of the provider itself (not of a connection): PROPERTIES, each read from the system property
 * DalriNex.<name> else its default; SYSTEM_TABLES, the built-in system scripts by path (none by default).
 */
class DriverConfig
{
	static final DriverConfig PROPERTIES = new DriverConfig();
	static final Hashtable<String, String> SYSTEM_TABLES = new Hashtable<String, String>();

	private final Hashtable<String, String> values = new Hashtable<String, String>();

	private DriverConfig()
	{
		values.put("IdentifierOpenQuote", "[");
		values.put("IdentifierCloseQuote", "]");
		values.put("SortTables", "true");
		values.put("ParseSql", "true");
	}

	/** The setting, or "" when it has none. */
	public String getValue(String name)
	{
		String value = System.getProperty("DalriNex." + name);
		if (value == null) value = values.get(name);
		return value == null ? "" : value;
	}

	public void setValue(String name, String value)
	{
		values.put(name, value);
	}

	public boolean isEnabled(String name)
	{
		return getBoolean(name, false);
	}

	public boolean getBoolean(String name, boolean defaultValue)
	{
		return StringUtil.parseBool(getValue(name), defaultValue);
	}

	public String getString(String name, String defaultValue)
	{
		String value = getValue(name);
		return value.length() == 0 ? defaultValue : value;
	}
}
