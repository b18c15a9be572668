/*
 * Lists the views of a database from INFORMATION_SCHEMA.VIEWS over a connection supplied by
 * ConnectionManager. The database parameter falls back to the connection's current database, and
 * it filters the query only when it is non-empty. Each result row becomes one output record, with
 * IS_UPDATABLE reduced to "true" or "false", and any failure is reported as a DataException under
 * the ListViews name.
 */
package DalriNex;

public class ViewLister extends ConnectionManager implements Context
{
	public static final String OPEN_TAG  = "<rsb:info desc='Lists the views in the database.'>";
	public static final String CLOSE_TAG = "</rsb:info>";

	public static final String NAME = "ListViews";

	public ViewLister(boolean readOnly)
	{
		super(readOnly);
	}

	public ViewLister()
	{
		this(false);
	}

	public String getDescription()
	{
		// readOnly comes from ConnectionManager; a read-only instance describes no inputs or
		// outputs.
		if (readOnly) return "";
		return OPEN_TAG +
		XmlDescriptors.connectionIdInput("required='true'") +
		XmlDescriptors.databaseInput("required='false'") +
		"<output name='catalog' desc='The catalog to which the view belongs.' />" +
		"<output name='schema' desc='The schema to which the view belongs.' />" +
		"<output name='name' desc='The name of the view.' />" +
		"<output name='updateable' desc='The name of the view.' />" +
		"<output name='definition' desc='The definition of the view.' />" +
		CLOSE_TAG;
	}

	public void execute(RequestContext ctx) throws DataException
	{
		String databaseName = ctx.getParam("database");

		ConnectionSettings connection = getConnection(ctx);

		// If the connection's database is empty too, no WHERE clause is added and the views of
		// every schema are listed.
		if (databaseName == null)
			databaseName = connection.getDatabase();

		StringBuilder sb = new StringBuilder();

		sb.append("select TABLE_CATALOG AS `catalog`, " +
		          "TABLE_SCHEMA AS `schema`, " +
		          "TABLE_NAME AS `name`, " +
		          "IS_UPDATABLE, " +
		          "VIEW_DEFINITION AS definition " +
		          "FROM INFORMATION_SCHEMA.VIEWS");

		if (! StringUtil.isEmpty(databaseName))
			sb.append(" WHERE TABLE_SCHEMA = '").append(databaseName.replace("\\", "\\\\").replace("'", "''")).append("' ");

		StatementRunner runner = new StatementRunner(sb.toString(), 1, connection);

		try
		{
			QueryResult2 res = runner.executeQuery();
			writeViews(ctx, res);
		}
		catch(Exception e)
		{
			// Every exception, including a DataException raised while writing rows, is rethrown
			// with the ListViews name and the message produced by ConnectionBuilder.
			throw new DataException(NAME, ConnectionBuilder.getErrorMessage(e));
		}
	}

	private void writeViews(RequestContext ctx, QueryResult2 rs) throws DataException
	{
		while(rs.readRow())
		{
			ctx.putValue("catalog", rs.getValueByName("catalog"));
			ctx.putValue("schema", rs.getValueByName("schema"));
			ctx.putValue("name", rs.getValueByName("name"));
			// "YES" in any case becomes "true", and any other value becomes "false".
			ctx.putValue("updateable", StringUtil.equalsIgnoreCase("YES", rs.getValueByName("IS_UPDATABLE")) ? "true" : "false");
			ctx.putValue("definition", rs.getValueByName("definition"));

			ctx.nextRecord();
		}
	}
}
