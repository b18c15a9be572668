/*
 * Lists the columns of one table or view as records on the request context. execute works out the
 * database and table, builds an INFORMATION_SCHEMA query that left-joins column metadata to
 * foreign key usage, and runs it on the request's connection. writeRows then turns each result row
 * into one output record, normalising nullability, key flags, size and scale. getDescription
 * supplies the XML description of the inputs and outputs.
 */
package DalriNex;

public class ListColumnsFunction extends ConnectionManager implements Context 
{
	public static final String INFO_OPEN = "<rsb:info desc='Lists the columns of a table or view.'>";
	public static final String INFO_CLOSE = "</rsb:info>";
	public static final String FUNCTION_NAME = "ListColumns";

	public ListColumnsFunction(boolean forMetadata)
	{
		super(forMetadata);
	}
	
	public ListColumnsFunction()
	{
		this(false);
	}
	
	public String getDescription()
	{
		// Returns an empty description when the inherited readOnly flag is set.
		if (readOnly)
			return "";
		
		return INFO_OPEN 
			+ XmlDescriptors.connectionIdInput("required='true'")			
			+ XmlDescriptors.databaseInput("required='false'")
			
			+ "<input name='table' desc='Table (or view) name.' required=true/>"
			+ "<output name='columnname' desc='The name of the column.' />"
			+ "<output name='datatype' desc='The data type of the column.' />"
			+ "<output name='nullable' desc='Indicates if the column can contain a null value.' />"
			+ "<output name='iskey' desc='Indicates if the columns ia primary key.' />"
			+ "<output name='columnsize' desc='The size of the column.' />"
			+ "<output name='scale' desc='The scale of the column.' />"
			+ "<output name='precision' desc='The precision of the column.' />"
			
			 + INFO_CLOSE;  
			
	}
	
	/**
	 * The table is required; the database comes from a qualified table name, then the database
	 * parameter, then the connection settings.
	 */
	public void execute(RequestContext acontext) throws DataException
	{
		String db  = acontext.getParam("database");
		String tbl = acontext.getParam("table");
		
		if (tbl == null || tbl.length()==0) 
		{
			throw new DataException(FUNCTION_NAME, "The table name is required.");
		}
		
		// When splitName returns exactly two parts, the first becomes the database, overriding the
		// database parameter.
		String[] parts = splitName(tbl);
		if (parts.length==2)
		{
			db  = parts[0];
			tbl = parts[1];
		}
		
		// Get Db from connection info
		ConnectionSettings info = getConnection(acontext);
		// Only a null database falls back to the connection; an empty parameter is kept and then
		// rejected by the check below.
		if (db==null)
			db = info.getDatabase();
		
		if (StringUtil.isEmpty(db))
		{
			throw new DataException(FUNCTION_NAME, "No database selected");
		}
	
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT c.TABLE_SCHEMA AS `catalogname`, c.TABLE_NAME AS `tablename`, c.COLUMN_NAME AS `columnname`, c.DATA_TYPE AS `datatype`, c.IS_NULLABLE, COLUMN_KEY, c.CHARACTER_MAXIMUM_LENGTH as `columnsize`, c.NUMERIC_PRECISION as `precision`, c.NUMERIC_SCALE as `scale`, k.REFERENCED_TABLE_SCHEMA as `ref_schema`, k.REFERENCED_TABLE_NAME as `ref_table`, k.REFERENCED_COLUMN_NAME as `ref_column` ");
		// The derived table keeps only key usage rows that reference another column, and the left
		// join keeps columns without such a reference, leaving their ref_ fields null.
		sb.append("FROM INFORMATION_SCHEMA.COLUMNS c LEFT JOIN (SELECT * FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE REFERENCED_TABLE_SCHEMA IS NOT NULL AND REFERENCED_TABLE_NAME IS NOT NULL AND REFERENCED_COLUMN_NAME IS NOT NULL) k "); 
		sb.append("ON c.TABLE_SCHEMA = k.TABLE_SCHEMA AND c.TABLE_NAME = k.TABLE_NAME AND c.COLUMN_NAME = k.COLUMN_NAME ");
		sb.append("WHERE ");
		// Both the table and database values pass through quoteLiteral before being placed inside
		// single quotes.
		sb.append("c.TABLE_NAME = '").append(quoteLiteral(tbl)).append("' ");
		sb.append("AND c.TABLE_SCHEMA = '").append(quoteLiteral(db)).append("' ");

		StatementRunner stmt = new StatementRunner(sb.toString(), 1, info);

		try {
			// Any failure while running or reading the query is rethrown as a DataException
			// carrying the message ConnectionBuilder derives from it.
			writeRows(acontext, stmt.executeQuery());
		} catch(Exception e) {
			throw new DataException(FUNCTION_NAME, ConnectionBuilder.getErrorMessage(e));
		}
	}

	// escapes a value for use inside a single-quoted SQL literal
	private static String quoteLiteral(String value)
	{
		// Example: O'Br\x becomes O''Br\\x, doubling backslashes and then single quotes.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Each result row becomes one record: values are put on the context and nextRecord closes the
	 * record.
	 */
	private void writeRows(RequestContext acontext, QueryResult2 sqlResultSet) throws DataException
	{
		while (sqlResultSet.readRow()) 
		{
			String type = sqlResultSet.getValueByName("datatype");

			acontext.putValue("columnname", sqlResultSet.getValueByName("columnname"));
			acontext.putValue("datatype",   type);
			// Nullable is true only when IS_NULLABLE equals YES, ignoring case.
			acontext.putValue("nullable",   StringUtil.equalsIgnoreCase( "YES", sqlResultSet.getValueByName("IS_NULLABLE")) ? "true" : "false" );
			// this is where we need to figure out if the column is a primary key
			String colkey = sqlResultSet.getValueByName("COLUMN_KEY");
			// Only the PRI column key marks a primary key; other key kinds report false.
			acontext.putValue("iskey",      StringUtil.equalsIgnoreCase( "PRI", colkey) ? "true" : "false" );

			// longtext columns report the maximum int value as their size
			if (type.equals("longtext"))
			{
				acontext.putValue("columnsize", "2147483647");
			}
			else
			{
				acontext.putValue("columnsize", sqlResultSet.getValueByName("columnsize"));
			}

			String prec = sqlResultSet.getValueByName("precision");
			String scale = sqlResultSet.getValueByName("scale");

			// double and float columns without a scale get half of their precision
			if (type.equals("double") && !StringUtil.isEmpty(prec) && StringUtil.isEmpty(scale))
			{
				// Scale is set to half the precision using integer division, so a precision of 22
				// gives 11 and 12 gives 6.
				int p = StringUtil.parseInt(prec, 22);
				scale = "" + p/2;
			}
			else if (type.equals("float") && !StringUtil.isEmpty(prec) && StringUtil.isEmpty(scale))
			{
				int p = StringUtil.parseInt(prec, 12);
				scale = "" + p/2;
			}

			acontext.putValue("precision", prec);
			acontext.putValue("scale", scale);

			acontext.putValue("tablename",   sqlResultSet.getValueByName("tablename"));

			String schema = sqlResultSet.getValueByName("catalogname");
			acontext.putValue("catalogname", schema);
			// The schema name is reported under both catalogname and database.
			acontext.putValue("database", schema);

			acontext.putValue("ref_schema", sqlResultSet.getValueByName("ref_schema"));
			acontext.putValue("ref_table", sqlResultSet.getValueByName("ref_table"));
			acontext.putValue("ref_column", sqlResultSet.getValueByName("ref_column"));

			acontext.nextRecord();
		}
	}
}
