package DalriNex;

/** Writes iCalendar properties ("NAME;PARAMS:VALUE") to a ContentBuilder; empty values are left out. */
final class ContentWriter
{
	private ContentWriter() {}

	static void writeProperty(ContentBuilder cb, String name, String value)
	{
		writePropertyWithParams(cb, name, value, "");
	}

	static void writeIntProperty(ContentBuilder cb, String name, int value)
	{
		if (value != 0)
			writeProperty(cb, name, String.valueOf(value));
	}

	static void writePropertyWithParams(ContentBuilder cb, String name, String value, String params)
	{
		if (value == null || value.length() == 0)
			return;
		cb.addLine(name + (params == null || params.length() == 0 ? "" : ";" + params) + ":" + value);
	}
}
