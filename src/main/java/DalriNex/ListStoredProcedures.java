package DalriNex;

/** Lists the stored procedures of a database: one row with catalog, schema and name for each. */
public class ListStoredProcedures extends ConnectionManager implements Context
{
	public static final String NAME = "ListStoredProcedures";

	public ListStoredProcedures(boolean readOnly)
	{
		super(readOnly);
	}

	public ListStoredProcedures()
	{
		this(false);
	}

	public String getDescription()
	{
		if (readOnly) return "";
		return "<rsb:info desc='Lists the stored procedures in the database.'>"
			+ XmlDescriptors.connectionIdInput("required='true'")
			+ XmlDescriptors.databaseInput("required='false'")
			+ XmlDescriptors.SP_CATALOG_OUTPUT + XmlDescriptors.SP_SCHEMA_OUTPUT + XmlDescriptors.SP_NAME_OUTPUT
			+ "</rsb:info>";
	}

	public void execute(RequestContext ctx) throws DataException
	{
		ConnectionSettings connection = getConnection(ctx);
		String database = ctx.getParam("database");
		if (database == null)
			database = connection.getDatabase();

		StatementRunner runner = new StatementRunner("SELECT ROUTINE_CATALOG AS `catalog`, ROUTINE_SCHEMA AS `schema`, ROUTINE_NAME AS `name`"
			+ " FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_TYPE = 'PROCEDURE' AND ROUTINE_SCHEMA = ? ORDER BY ROUTINE_NAME", 1, connection);
		runner.sendQuery(null, database);
		QueryResult2 rs = runner.executeQuery();
		if (rs.isErrorResult())
			throw new DataException(NAME, rs.getValueByName("ErrorMessage"));
		while (rs.readRow())
		{
			ctx.putValue("catalog", rs.getValueByName("catalog"));
			ctx.putValue("schema", rs.getValueByName("schema"));
			ctx.putValue("name", rs.getValueByName("name"));
			ctx.nextRecord();
		}
	}
}
