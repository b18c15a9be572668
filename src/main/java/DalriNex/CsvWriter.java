package DalriNex;

import java.util.Vector;

/**
 * Writes the rows of a session as CSV (RFC 4180), or tab-separated for the format tsv: a header line of the attribute
 * names of the first row, then a line of values for each row.
 */
public class CsvWriter implements FeedWriter
{
	protected StringBuffer buffer = new StringBuffer();
	protected Vector columns = null;
	private String separator = ",";

	public CsvWriter()
	{
	}

	public void begin(Connection3 connection) throws DataException
	{
		if ("tsv".equals(connection.settings.format)) separator = "\t";
		RssFeedWriter.setContentType(connection, contentType());
	}

	public void writeItem(Connection3 connection, RsbItem item) throws DataException
	{
		if (columns == null)
		{
			columns = item.findAll("*");
			buffer.append(start());
			appendRow((String[])columns.toArray(new String[0]), true);
		}
		String[] values = new String[columns.size()];
		for (int i = 0; i < values.length; i++) values[i] = StringUtil.orDefault(item.getAttrValue((String)columns.elementAt(i)), "");
		appendRow(values, false);
		RssFeedWriter.write(connection, buffer);
	}

	public void finish(Connection3 connection) throws DataException
	{
		if (columns == null) buffer.append(start());
		buffer.append(end());
		RssFeedWriter.write(connection, buffer);
	}

	/** Writes the error as a row: of its own where no row came before, else a row of its code and message. */
	public void handleError(Connection3 connection, DataException error)
	{
		RssFeedWriter.setStatus(columns == null ? 400 : 500);
		try
		{
			if (columns == null) writeItem(connection, RssFeedWriter.errorItem(error));
			else
			{
				appendRow(new String[] { error.getCode(), error.getMessage() }, false);
				RssFeedWriter.write(connection, buffer);
			}
		}
		catch (DataException ex)
		{
		}
	}

	protected String contentType()
	{
		return separator.equals("\t") ? "text/tab-separated-values;charset=utf-8" : "text/csv;charset=utf-8";
	}

	protected String start()
	{
		return "";
	}

	protected String end()
	{
		return "";
	}

	protected void appendRow(String[] values, boolean header)
	{
		for (int i = 0; i < values.length; i++)
		{
			String value = values[i] == null ? "" : values[i];
			if (value.contains(separator) || value.indexOf('"') >= 0 || value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0)
				value = "\"" + value.replace("\"", "\"\"") + "\"";
			buffer.append(i > 0 ? separator : "").append(value);
		}
		buffer.append("\r\n");
	}
}
