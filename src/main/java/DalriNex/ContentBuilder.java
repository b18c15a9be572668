package DalriNex;

/** The lines of an iCalendar text being built (ContentWriter adds them); build joins them with CRLF. */
class ContentBuilder
{
	private final StringBuilder text = new StringBuilder();

	/** Adds one content line, folded after 75 chars as RFC 5545 3.1 asks. */
	void addLine(String line)
	{
		while (line.length() > 75)
		{
			text.append(line, 0, 75).append("\r\n ");
			line = line.substring(75);
		}
		text.append(line).append("\r\n");
	}

	String build()
	{
		return text.toString();
	}
}
