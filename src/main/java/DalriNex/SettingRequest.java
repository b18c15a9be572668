package DalriNex;

/** One config request, "Name" to get a setting or "Name=Value" to set it. */
class SettingRequest
{
	private final String name;
	private final String value;

	SettingRequest(String request)
	{
		int eq = request.indexOf('=');
		name = (eq < 0 ? request : request.substring(0, eq)).trim();
		value = eq < 0 ? null : request.substring(eq + 1).trim();
	}

	boolean is(String settingName)
	{
		return name.equalsIgnoreCase(settingName);
	}

	boolean isGet()
	{
		return value == null;
	}

	String getValue()
	{
		return value;
	}

	boolean getBoolean()
	{
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	int getInt()
	{
		return Integer.decode(value);
	}
}
