package DalriNex;

import java.util.Vector;

/** Writes the rows of a session as plain text: a line "name: value" for each value of a row, a blank line between rows. */
public class ConsoleWriter implements FeedWriter
{
	private StringBuffer buffer = new StringBuffer();
	private int count = 0;

	public ConsoleWriter()
	{
	}

	public void begin(Connection3 connection) throws DataException
	{
		RssFeedWriter.setContentType(connection, "text/plain;charset=utf-8");
	}

	public void writeItem(Connection3 connection, RsbItem item) throws DataException
	{
		if (count++ > 0) buffer.append("\r\n");
		Vector names = item.findAll("*");
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String)names.elementAt(i);
			Vector values = item.lookup(name, false);
			for (int j = 0; j < values.size(); j++) buffer.append(name + ": " + values.elementAt(j) + "\r\n");
		}
		RssFeedWriter.write(connection, buffer);
	}

	public void finish(Connection3 connection) throws DataException
	{
	}

	public void handleError(Connection3 connection, DataException error)
	{
		RssFeedWriter.setStatus(count > 0 ? 500 : 400);
		try
		{
			writeItem(connection, RssFeedWriter.errorItem(error));
		}
		catch (DataException ex)
		{
		}
	}
}
