package DalriNex;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Manages temporary table creation, insertion, and retrieval.
 */
public class TableManager implements ConnectionAware {

	private RequestContext connection = null;

	private Vector<SchemaRow> resultSets = new Vector<SchemaRow>();

	public static final String lastResultInfoColumn = "LastResultInfo";
	public static final String successColumn = "Success";
	public static final String errorStatusCodeColumn = "ErrorStatusCode";
	public static final String errorMessageColumn = "ErrorMessage";
	public static final String errorDescriptionColumn = "ErrorDescription";

	/**
	 * The names, types and sizes arrays are parallel: index i in each describes the same column,
	 * so they must be edited together.
	 */
	public static final String[] resultInfoColumnNames = {
		TableManager.successColumn,
		TableManager.errorStatusCodeColumn,
		TableManager.errorMessageColumn,
		TableManager.errorDescriptionColumn };

	public static final String[] resultInfoColumnTypes = {
		"Boolean",
		"INTEGER",
		"VARCHAR",
		"VARCHAR" };

	/**
	 * -1 is given for the Boolean and INTEGER columns; only the two VARCHAR columns get a length.
	 */
	public static final int[] resultInfoColumnSizes = {
		-1,
		-1,
		2000,
		2000 };

	public static enum SelectKind {

		NONE, InsertSelect, UpdateSelect, UpsertSelect, DeleteSelect;

		/**
		 * values() is cloned, so callers get their own array to change.
		 */
		public static final SelectKind[] all() { return SelectKind.values().clone(); }
		/**
		 * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
		 * null.
		 */
		public static SelectKind fromName(String name) { return SelectKind.valueOf(SelectKind.class, name); }
	}

	/**
	 * Later checks overwrite earlier ones. If several keys are non-empty, DeleteSelect wins over
	 * UpsertSelect, UpsertSelect over UpdateSelect, and UpdateSelect over InsertSelect. With both
	 * InsertSelect and DeleteSelect set, the result is DeleteSelect.
	 */
	public static SelectKind detectSelectKind(SchemaRow inputRow) throws DataException {

    		SelectKind result = SelectKind.NONE;

		String serCriteria = null;

		serCriteria = inputRow.getValue("InsertSelect");
		if(!StringUtil.isEmpty(serCriteria)) {
			result = SelectKind.InsertSelect;
		}

		serCriteria = inputRow.getValue("UpdateSelect");
		if(!StringUtil.isEmpty(serCriteria)) {
			result = SelectKind.UpdateSelect;
		}

		serCriteria = inputRow.getValue("UpsertSelect");
		if(!StringUtil.isEmpty(serCriteria)) {
			result = SelectKind.UpsertSelect;
		}

		serCriteria = inputRow.getValue("DeleteSelect");
		if(!StringUtil.isEmpty(serCriteria)) {
			result = SelectKind.DeleteSelect;
		}

		return result;
	}

	/**
	 * Constructor
	 * @param connection the parent connection associated with the table
	 * @throws DataException
	 */
	public TableManager(RequestContext connection) throws DataException {
		// Nothing is checked here. A null context fails later, at the first newRow call.
		this.connection = connection;
	}

	/**
	 * This method creates the LastResultInfo table with the result info columns
	 * placed ahead of the given columns
	 * @param columns the additional column attributes
	 * @return An array of the column definitions or null if the table cannot be created
	 * @throws DataException
	 */
	public ColumnDef[] addResultInfoColumns(ColumnDef[] columns) throws DataException {

		// The result info columns come first. With 2 given columns the array holds 6, and the
		// given ones sit at indexes 4 and 5.
		ColumnDef[] actualColumns = new ColumnDef[TableManager.resultInfoColumnNames.length + columns.length];

		for (int i = 0; i < TableManager.resultInfoColumnNames.length; i++) {
			actualColumns[i] = new ColumnDef(TableManager.resultInfoColumnNames[i], TableManager.resultInfoColumnTypes[i], TableManager.resultInfoColumnSizes[i]);
		}

		for (int i = 0; i < columns.length; i++) {
			actualColumns[i + TableManager.resultInfoColumnNames.length] = columns[i];
		}

		// The name becomes [LastResultInfo#Temp] through quoteTableName.
		return createTable(lastResultInfoColumn, actualColumns);
	}

	/**
	 * This method creates a table in the default database
	 * @param tableName the name of the table to create; may be modified if it does not contain #Temp
	 * @param columns the column attributes
	 * @return An array of the column definitions or null if the table cannot be created
	 * @throws DataException
	 */
	public ColumnDef[] createTable(String tableName, ColumnDef[] columns) throws DataException {
		return createTableWithDefaults(tableName, columns, (CacheDriverConnection)null, false);
	}

	/**
	 * This method creates a table in the default database
	 * @param tableName the name of the table to create; may be modified if it does not contain #Temp
	 * @param columns the column attributes
	 * @param driverConn the connection used to resolve column type names; if null, a blank connection is used
	 * @param rethrow true if a query exception should be thrown, false to return null instead
	 * @return An array of the column definitions or null if the table cannot be created
	 * @throws DataException
	 */
	public ColumnDef[] createTableWithDefaults(String tableName, ColumnDef[] columns, CacheDriverConnection driverConn, boolean rethrow) throws DataException {

   		// The given ColumnDef objects are changed in place: any with an empty SQL type gets one,
   		// and the caller's array sees it. Types already set are left alone.
   		try {
   			if(driverConn == null) {
   				 driverConn = new CacheDriverConnection("", "");
   			}

   			// Scan the column specs and create a database specific column type descriptor for any that are empty
   			for(ColumnDef col : columns) {
   				if(StringUtil.isEmpty(col.getSqlType())) {
   	   				String colType = "";
   	    				// With MemoryTempDB on, types come from the fixed mapping in sqlTypeOf
   	    				// instead of the driver connection.
   	    				if(DriverConfig.PROPERTIES.getBoolean("MemoryTempDB", false)) {
   				   		colType = sqlTypeOf(col.getType());
   				   	}
   					else {
   						colType = driverConn.getTypeName(col.getType(), col.getSize());
   					}

   	   				col.setSqlType(colType);
   				}
   			}
   		}
		catch(Exception ex) {
			// Any failure while filling in types is wrapped as DataException, even when rethrow is
			// false.
			throw new DataException("SQLException", ExtensionException.describe(ex));
   		}

   		ColumnDef[] result = null;
		// An empty name returns null without running SQL, though the column types have still been
		// filled in.
		if(!StringUtil.isEmpty(tableName)) {
			// create column list string
			String qTableName = quoteTableName(tableName);
			StringBuilder columnList = new StringBuilder();
			for (int i = 0; i < columns.length; i++) {
				if (columnList.length() > 0) columnList.append(", ");
				columnList.append(quoteColumnName(columns[i].getName()) + " " + columns[i].getSqlType());
			}

			// With no columns, the statement ends after the table name with no column list.
			if (columnList.length() > 0) {
				columnList.insert(0, "(");
				columnList.append(")");
			}

			// create the table using a create table query
			// if an exception occurs and is not rethrown we will return a null

			String createSql = "CREATE TABLE " + qTableName + " " + columnList.toString();

   			SchemaRow initialLog = connection.newRow();

			// Non-null means the query ran. A DataException swallowed because rethrow is false
			// leaves result null.
			if (runQuery(createSql, rethrow, false, initialLog) != null) {
				result = columns;
			}
   		}

		return result;
	}

   	/**
   	 * A null or empty type is read as "string" and ends up as VARCHAR. Only the exact classes
   	 * tested below map to other types. For example, a boxed Long or a primitive byte falls through
   	 * to VARCHAR.
   	 */
   	private static String sqlTypeOf(String internalType) {

   		if(internalType == null || internalType.length() <= 0) {
   			internalType = "string";
   		}

   		Class<?> inCls = TypeResolver.resolveClass(internalType);
   		String result = "VARCHAR";

   		// to add new conversions, add more else-if's and for strings just extend the default

    		if(inCls.equals(Byte.class)) {
			result = "TINYINT";
		}
		else if(inCls.equals(boolean.class) || inCls.equals(Boolean.class)) {
			result = "BIT";
		}
		else if(inCls.equals(int.class) || inCls.equals(Integer.class)) {
			result = "INT";
		}
		else if(inCls.equals(long.class)) {
			result = "BIGINT";
		}
		else if(inCls.equals(double.class)) {
			result = "DOUBLE";
		}
		else if(inCls.equals(BigDecimal.class)) {
			result = "DECIMAL";
		}
		else if(inCls.equals(Date.class)) {
			result = "DATE";
		}
		else if(inCls.equals(Time.class)) {
			result = "TIME";
		}

    		return result;
  	}


	/**
	 * This method drops the named table if it was created by a call to createTable
	 * @param tableName the name of the table to drop
	 * @return true if the table was dropped
	 * @throws DataException
	 */
	public boolean dropTable(String tableName) throws DataException {

		boolean result = false;
		if(!StringUtil.isEmpty(tableName)) {
			// The name is quoted the same way as on create, so "Orders" drops [Orders#Temp].
			String qTableName = quoteTableName(tableName);

			// Errors are swallowed here, so a failed drop returns false rather than throwing.
			if(runQuery("DROP TABLE " + qTableName, false, false, connection.newRow()) == null) {
				result = false;
			}
			else {
				result = true;
			}
		}

		return result;
	}


	/** 
	 * This method inserts values into a table
	 * @param tableName the name of the table to insert values into
	 * @param columns the columns to insert values for in the order they will be inserted
	 * @param values the values to insert in the order of the input columns
	 * @return True if the insert succeeds
	 */
	public boolean insertValues(String tableName, ColumnDef[] columns, String[] values) throws DataException {
		return insertValuesWithFlag(tableName, columns, values, false);
	}

	/** 
	 * This method inserts values into a table
	 * @param tableName the name of the table to insert values into
	 * @param columns the columns to insert values for in the order they will be inserted
	 * @param values the values to insert in the order of the input columns
	 * @param rethrow true if the exception should be thrown, false to return null instead
	 * @return True if the insert succeeds
	 */
	public boolean insertValuesWithFlag(String tableName, ColumnDef[] columns, String[] values, boolean rethrow) throws DataException {

		boolean result = false;
		// Nothing runs, and false is returned, unless the name is non-empty, there is at least one
		// value, and values and columns have the same length.
		if (!StringUtil.isEmpty(tableName) && values.length > 0 && values.length == columns.length) {

			StringBuilder command = new StringBuilder();
			String qTableName = quoteTableName(tableName);

			//Build the list of columns that will be inserted into...
			command.append("INSERT INTO " + qTableName + " (");

			boolean flag = true;
			for (int i = 0; i < columns.length; i++) {
				// Null values are left out of both lists. Placeholders keep the original index, so
				// {"a", null, "c"} gives ([c1], [c3]) VALUES (@param1, @param3).
				if (values[i] != null) {
					if (!flag)
						command.append(", ");
					else
						flag = false;
					command.append(quoteColumnName(columns[i].getName()));
				}
			}

			command.append(") VALUES (");

			flag = true;
			for (int i = 0; i < values.length; i++) {

				if (values[i] != null) {
					if (!flag)
						command.append(", ");
					else
						flag = false;

					command.append("@param" + (i + 1));
				}
			}

			command.append(")");

			// bind the values as query parameters
   			SchemaRow initialLog = connection.newRow();
			// bindParameters uses the same i+1 numbering, so parameter names line up with the
			// placeholders.
			bindParameters(initialLog, values, columns);

			if (runQuery(command.toString(), rethrow, false, initialLog) != null) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * This method selects values from a table satisfying the where criteria
	 * @param tableName the name of the table to select values from
	 * @param where the where criteria; may be empty
	 * @param selectList the list of columns to select
	 * @param rethrow true if the exception should be thrown, false to return null instead
	 * @return An array of schema rows that meet the input criteria.
	 * @throws DataException if the inputs are not valid
	 */
	public SchemaRow[] selectColumns(String tableName, String where, String selectList, boolean rethrow) throws DataException {
		String qTableName = quoteTableName(tableName);

		// Only the table name is quoted. selectList and where are inserted into the SQL as given,
		// and an empty where adds no WHERE clause.
		return runQuery("SELECT " + selectList + " FROM " + qTableName + (StringUtil.isEmpty(where) ? "" : " WHERE " + where), rethrow, true, connection.newRow());
	}

	/**
	 * This method selects values from a table satisfying the where criteria
	 * @param tableName the name of the table to select values from
	 * @param where the where criteria; may be empty
	 * @param rethrow true if the exception should be thrown, false to return null instead
	 * @return An array of schema rows that meet the input criteria.
	 * @throws DataException if the inputs are not valid
	 */
	public SchemaRow[] selectRows(String tableName, String where, boolean rethrow) throws DataException {
		return selectColumns(tableName, where, "*", rethrow);
	}

	
	/**
	 * This method selects all values from a table
	 * @param tableName the name of the table to select values from
	 * @return An array of schema rows from the input table
	 * @throws DataException if the inputs are not valid
	 */
	public SchemaRow[] selectAll(String tableName) throws DataException {
		return selectColumns(tableName, "", "*", false);
	}

	/**
	 * This method extracts all values from interim schema rows and inserts them
	 * into a table in the database.  It then reads retrieves all values from the
	 * table and returns them as schema rows.
	 * @param rows the list of intermidiate schema rows which contain input values
	 * @param columnDesc the list of schema descriptions for the columns in the input rows
	 * @param tableName the name, possibly modified, of the table to create insert values into and return as schema rows
	 * @param selectWhere the value of the where string => 'where this equals that'
	 * @param driverConn the connection used to resolve column types when creating the table
	 * @return A list of schema rows that constitute the input data
	 * @throws Exception if a fatal exception occurs
	 */
	public List<SchemaRow> materializeRows(List<SchemaRow> rows, List<SchemaRow> columnDesc, String tableName, String selectWhere, CacheDriverConnection driverConn) throws Exception {
		//copy column descriptions to a column definition array for creation
		ColumnDef[] columns = new ColumnDef[columnDesc.size()];
		for (int j = 0; j < columnDesc.size(); j++) {
			String type = columnDesc.get(j).getValue("DataType");
			// A missing or unparsable COLUMN_SIZE becomes 0.
			columns[j] = new ColumnDef(columnDesc.get(j).getValue("ColumnName"), type, StringUtil.parseInt(columnDesc.get(j).getValue("COLUMN_SIZE"), 0));
		}

		// create the table with the declared columns
		createTableWithDefaults(tableName, columns, driverConn, true);

		//insert the input rows into the temp table
		for (SchemaRow row : rows) {
			String[] insertParams = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				insertParams[i] = row.getString(StringUtil.quote(columns[i].getName()), 0);
			}
			insertValuesWithFlag(tableName, columns, insertParams, true);
		}

		//select from the temp table
		SchemaRow[] selectedRows = selectRows(tableName, selectWhere, true);

		// copy @next URL
		String NextUrl = rows.get(rows.size() - 1).getValue("rows@next");

		//copy to result list
		List<SchemaRow> result = new ArrayList<SchemaRow>();
		if (null != selectedRows && selectedRows.length > 0) {
			for (int i = 0; i < selectedRows.length; i++) {
				result.add(selectedRows[i]);
			}
			//adding @next URLs to last row
			((ResultRowImpl) result.get(result.size() - 1)).setFinal(true);
			((SchemaRow) result.get(result.size() - 1)).setValue("rows@next", NextUrl);
			((ResultRowImpl) result.get(result.size() - 1)).setFinal(false);
		}

		return result;
	}

	/**
	 * This method loads records from different sources including xml, json and 
	 * temp tables
	 * @param source the data to be loaded
	 * @param workflowMetaLabel the label of the input used in the error message
	 * @param rootName the root name of the data
	 * @param extractXml true to load the input if it is xml
	 * @param extractJSON true to load the input if it is json
	 * @return an array of schema rows based on the input 'source' that may correspond to data loaded from another table in the database
	 * @throws DataException
	 */
	public SchemaRow[] loadRecords(String source, String workflowMetaLabel, String rootName, boolean extractXml, boolean extractJSON) throws DataException {

		SchemaRow[] result = null;
		// After trimming, '<'...'>' means XML and '{'...'}' means JSON. Input containing "#temp"
		// after the first character, in any case, means a temp table. Empty input returns null.
		String argValue = StringUtil.trimValue(source);
		argValue = StringUtil.stripWrapper(argValue);
		boolean isTempTable = false;
		boolean isXML = false;
		boolean isJSON = false;

		// Determine whether the input is xml, json or the name of a temp table
		if (!StringUtil.isEmpty(argValue)) {
			int annotationPos = -1;
			if (argValue.startsWith("<") && argValue.endsWith(">")) {
				isXML = true;

			} else if (argValue.startsWith("{") && argValue.endsWith("}")) {
				isJSON = true;

			} else if (argValue.toLowerCase().indexOf("#temp") > 0) {
				// The suffix and anything after it are cut off, and quoteTableName adds it back.
				// For example, "Orders#TEMP" becomes "Orders", then [Orders#Temp].
				argValue = argValue.substring(0, argValue.toLowerCase().indexOf("#temp"));
				isTempTable = true;
			}

			// load xml if we've been asked to extract the xml and this is xml
			if (isXML && extractXml) {
				//read XML into a table
				RequestContext connectionToXML = (new MySqlDataProvider()).createContext();
				XmlRecordReader decoderXML = new XmlRecordReader(connectionToXML);
				// The reader calls addResultSet on this instance for each row. resultSets is
				// cleared first so only rows from this read are returned.
				decoderXML.setSource(this);// the rows read are passed back to this instance
				resultSets.clear();
				decoderXML.read(argValue, ("/" + rootName + "/Row"));

				//copy to result set array
				result = new SchemaRow[resultSets.size()];
				for (int i = 0; i < resultSets.size(); i++) {
					result[i] = (SchemaRow) resultSets.elementAt(i);
				}
			// load json if we've been asked to extract the json and this is json
			} else if (isJSON && extractJSON) {
				//read JSON into a table
				RequestContext connectionToJSON = (new MySqlDataProvider()).createContext();
				JsonRecordReader decoderJSON = new JsonRecordReader(connectionToJSON);
				decoderJSON.setSource(this);// the rows read are passed back to this instance
				resultSets.clear();
				decoderJSON.read(argValue, "/json");

				//copy to result set array
				result = new SchemaRow[resultSets.size()];
				for (int i = 0; i < resultSets.size(); i++) {
					result[i] = (SchemaRow) resultSets.elementAt(i);
				}
			} else if (isTempTable) {
				String qTableName = quoteTableName(argValue);
				String s = String.format("SELECT * FROM %1$s", qTableName);
				// select data from the table
				result = runQuery(s, false, true, connection.newRow());
			} else {
				// XML or JSON whose extract flag is false also ends up here.
				throw new DataException("500", "The input for " + workflowMetaLabel + " was not recognized as a valid table name or aggregate.");
			}
   		}

		return result;
	}

	/**
	 * Detects if the input source is:
	 * - AutoEmbedded XML 
	 * - JSON. 
	 * - a temp table, which is dropped.
	 * @param source the input that should be checked
	 * @return true if the input is xml or json, or a temp table that was dropped;
	 * false if it can't be recognized
	 * @throws DataException if there is a problem dropping the table
	 */
	public boolean isTransientSource(String source) throws DataException {

		boolean result = false;
		String argValue = StringUtil.trimValue(source);
		argValue = StringUtil.stripWrapper(argValue);

		if (argValue.startsWith("<") && argValue.endsWith(">")) {
			// this is an AutoEmbedded XML serialized resultSet which can be reloaded with the reader
			result = true;
		} else if (argValue.startsWith("{") && argValue.endsWith("}")) {
			// this is a JSON serialized resultSet which can be reloaded with the reader
			result = true;
		} else if (argValue.toLowerCase().indexOf("#temp") > 0) {
			//a table has been loaded and is removed
			result =  dropTable(argValue);
		}

		return result;
	}

	/**
	 * This method adds the #Temp suffix to the input table name if it is missing,
	 * and wraps it in brackets unless it is already bracketed
	 * @param tableName the name of the table
	 * @return the suffixed and bracketed name
	 */
	private String quoteTableName(String tableName) {

		// The suffix test matches "#temp" anywhere, including index 0, while loadRecords requires
		// it after the first character.
		if (!(tableName.toLowerCase().indexOf("#Temp".toLowerCase()) == -1)) {
			// no modifications made to name
		} else {
			tableName += "#Temp";
		}

		if (!isBracketed(tableName)) {
			if (tableName.startsWith("[")) {
				tableName = tableName.substring(1);
			}
			if (tableName.endsWith("]")) {
				tableName = tableName.substring(0, tableName.length() - 1);
			}
			// Inner ']' are doubled. For example, "a]b" becomes [a]]b#Temp].
			tableName = "[" + tableName.replace("]", "]]") + "]";
		}

		return tableName;
	}

	/**
	 * True only for an outer bracket pair whose inner ']' are all doubled. "[a]]b]" passes;
	 * "[a]b]" does not.
	 */
	private static boolean isBracketed(String name) {
		if (name.length() < 2 || name.charAt(0) != '[' || name.charAt(name.length() - 1) != ']') {
			return false;
		}
		String inner = name.substring(1, name.length() - 1);
		return inner.replace("]]", "").indexOf(']') == -1;
	}

	private static String quoteColumnName(String name) {
		// A null name gives "[]".
		return "[" + (name == null ? "" : name.replace("]", "]]")) + "]";
	}

	/**
	 * This method runs the input query taking the action that is necessary 
	 * depending on whether it is a select or non-select query
	 * @param query the query string
	 * @param rethrow true if an exception should be re thrown
	 * @param isSelect true if the query is a select
	 * @param row the data backpack to use to hold information about the currently running query. This method sets the row value 'query' to 
	 * the query string and the row value 'connection' to be blank
	 * @return An array of schema rows and columns corresponding to the data returned by the query, may be null if no records 
	 * @throws DataException
	 */
	private SchemaRow[] runQuery(String query, boolean rethrow, boolean isSelect, SchemaRow row) throws DataException {

		SchemaRow[] result = null;

		try {
			Context selectContext = null;

			// Selects run through ViewListingStub and other statements through ExecuteCommand.
			if (isSelect) {
				selectContext = new ViewListingStub();
			}
			else {
				selectContext = new ExecuteCommand();
			}

			// The caller's row is changed: "query" and "connection" are overwritten on every call.
			row.setValue("query", query);
			row.setValue("connection", "");				
			// The context must be an RssSession at runtime, or this cast throws
			// ClassCastException.
			result = ((RssSession)connection).callForResults(selectContext, row);
		}
		catch(DataException ex) {
			if(rethrow) {
				throw ex;
			}
		}

		return result;
	}

	/**
	 * Adds parameter information to the intermediate object
	 * @param iRow the row to change parameter information on
	 * @param values the parameter values to be used in the query statement
	 * @param columns the column definitions for the table featured in the query statement
	 * @throws DataException if there is a problem building the parameter values
	 */
	private void bindParameters(SchemaRow iRow, String[] values, ColumnDef[] columns) throws DataException {
		if (values != null) {
			// Earlier parameter entries are removed first so a reused row does not carry
			// parameters from an earlier statement.
			iRow.remove("paramname");
			iRow.remove("paramvalue");
			iRow.remove("paramtype");

			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) {
					iRow.setValue("paramname#", "param" + (i + 1));
					iRow.setValue("paramvalue#", values[i]);
					// values and columns must be the same length with matching order, since the
					// type comes from the column at the same index.
					iRow.setValue("paramtype#", columns[i].getType());
				}
			}
		}
	}

	/**
	 * Adds a backpack of information to the resultSet vector
	 * @param context the context whose row is filled and pushed onto the resultSets vector
	 * @throws DataException
	 */
	public void addResultSet(RequestContext context) throws DataException {
		// Called back by the XML and JSON readers. Each call appends one row to resultSets.
		SchemaRow iRow = context.newRow();
		StringUtil.fillRow(context.getOutput(), iRow, false);
		resultSets.add(iRow);
	}
}
