/*
 * Lists the columns of one table. execute attaches to the request, checks the connection id,
 * stores the requested table name in the response, then passes a ListColumnsFunction to
 * request.call along with this object. onOkPacket fills the column attributes on statementContext
 * from each SchemaRow it is given: catalog, name, key flag, scale, size and an internal type name
 * looked up in the shared type map. It then hands the row to the base handler.
 */
package DalriNex;

import java.util.Hashtable;

public class MySqlColumnsSchema extends ResultHandlerBase implements ProfileSource, Context
{
	/**
	 * Shared by every instance and filled on the first sqlTypeMap call; keys are upper-case type
	 * names, values are internal type names.
	 */
	private static Hashtable<String,String> SQL_TYPE_MAP = new Hashtable<String,String>();


	static public Hashtable<String,String> sqlTypeMap()
	{
		// Locking on the map makes the empty check and the fill one step, so two first callers
		// cannot both fill it.
		synchronized (SQL_TYPE_MAP)
		{
			// An empty map means not yet filled; after the first call the size check skips the
			// puts.
			if (SQL_TYPE_MAP.size() == 0)
			{
				// this hash-table is used to map the type names to internal types
				SQL_TYPE_MAP.put("CHAR", "string");
				SQL_TYPE_MAP.put("VARCHAR", "string");
				SQL_TYPE_MAP.put("TEXT", "string");
				SQL_TYPE_MAP.put("TINYTEXT", "string");
				SQL_TYPE_MAP.put("MEDIUMTEXT", "string");   
				SQL_TYPE_MAP.put("LONGTEXT", "string");
				
				SQL_TYPE_MAP.put("DATE", "datetime");
				SQL_TYPE_MAP.put("DATETIME", "datetime");
				SQL_TYPE_MAP.put("TIME", "datetime");    
				SQL_TYPE_MAP.put("TIMESTAMP", "datetime");
				
				SQL_TYPE_MAP.put("NUMERIC", "decimal");
				SQL_TYPE_MAP.put("DECIMAL", "decimal");
				SQL_TYPE_MAP.put("DEC", "decimal");
				SQL_TYPE_MAP.put("FIXED", "decimal");
				
				SQL_TYPE_MAP.put("FLOAT", "double");
				SQL_TYPE_MAP.put("DOUBLE", "double");
				SQL_TYPE_MAP.put("REAL", "double");
				

				SQL_TYPE_MAP.put("BIT", "boolean");
				SQL_TYPE_MAP.put("TINYINT", "int16");
				SQL_TYPE_MAP.put("BOOL", "boolean");
				SQL_TYPE_MAP.put("BOOLEAN", "boolean");
				SQL_TYPE_MAP.put("SMALLINT", "int16");
				SQL_TYPE_MAP.put("MEDIUMINT", "int");
				SQL_TYPE_MAP.put("INT", "int");
				SQL_TYPE_MAP.put("INTEGER", "int");
				SQL_TYPE_MAP.put("BIGINT", "long");
				SQL_TYPE_MAP.put("YEAR", "int");
			}
		}
		return SQL_TYPE_MAP;
	}

	public MySqlColumnsSchema()
	{
		
	}

	public String getDescription()
	{
		return "";
	}

	/**
	 * Lists the columns of the requested table.
	 * 
	 * @param request
	 * @throws DataException
	 */
	public void execute(RequestContext request) throws DataException
	{
		// Make sure we are connected.
		attach(request);
		// The connection id is checked after attach and before response is used.
		checkConnectionId();
		
		response.setValue("table", request.getParam("TableName"));

		ListColumnsFunction listFunction = new ListColumnsFunction(true);

		request.call(listFunction, response, this);
	}

	@Override
	protected void onOkPacket(SchemaRow row) throws DataException
	{
		// The key flag falls back to false when parseBool is given that default; it also drives
		// IsNullable below.
		String keys = row.getValue("iskey");
		boolean iskey = StringUtil.parseBool(keys, false);

		statementContext.trySetAttr("TABLE_CAT", "CData");			                    // always CData
		statementContext.trySetAttr("TABLE_SCHEM", row.getValue("catalogname"));          // the catalog name
		statementContext.trySetAttr("ColumnName", row.getValue("columnname")); 
		statementContext.trySetAttr("IsKey", (iskey?"true":"false"));
		statementContext.trySetAttr("NumericScale", row.getValue("scale"));

		// ColumnSize prefers columnsize and falls back to precision when columnsize is null.
		String size = row.getValue("columnsize");
		if (size != null)
		{
			statementContext.trySetAttr("ColumnSize", size);   	   	    
		}
		else
		{
			statementContext.trySetAttr("ColumnSize", row.getValue("precision"));
		}

		String sType = row.getValue("datatype");
		String AdoNetType = null;

		// Upper-casing lets "varchar" match the key "VARCHAR"; a null datatype stays null.
		if (sType != null)
		{
			sType = sType.toUpperCase();
		}
		
		Hashtable<String,String> map = MySqlColumnsSchema.sqlTypeMap();
		try
		{
			// Hashtable.get(null) throws NullPointerException, so a null datatype lands in the
			// catch and ends up as "string".
			AdoNetType = (String) map.get(sType);
		}
		catch (Exception ex)
		{
			AdoNetType = null;
		}
		// Any type not in the map, such as "ENUM", is reported as "string".
		if (AdoNetType == null)
		{
			AdoNetType = "string";
		}

		statementContext.trySetAttr("BaseCatalogName", row.getValue("catalogname"));
		statementContext.trySetAttr("SystemDataType", AdoNetType);	
		statementContext.trySetAttr("TableName", row.getValue("tablename"));
		statementContext.trySetAttr("SystemDataType", AdoNetType);
		statementContext.trySetAttr("IsReadOnly", "false");
		// Key columns are reported as not nullable and all other columns as nullable.
		statementContext.trySetAttr("IsNullable", (iskey?"false":"true"));
		statementContext.trySetAttr("Description", "This field is dynamic and maps to the table column with the same name.");		

        // The base handler gets the row only after every attribute is set.
        super.onOkPacket(row);
	}
}
