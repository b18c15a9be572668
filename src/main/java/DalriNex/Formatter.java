package DalriNex;

/** A formatter of rows by name: the text before the rows, the text of each row, and the text after them. */
interface Formatter
{
	String getHeader(SchemaRow rowSchema, String[] headerFields) throws DataException;
	String formatItem(SchemaRow row) throws DataException;
	String getFooter() throws DataException;
	String getDescription();
}
