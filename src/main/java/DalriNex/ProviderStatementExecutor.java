package DalriNex;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a statement of a wire session over the provider connection (Connection2): a query (SELECT, INSERT, UPDATE,
 * DELETE) over the table's script; a procedure call runs the procedure's .rsb script with the parameters as inputs.
 * The statement operations (execute) run the query input of a request over the provider connection of its
 * connection string; a statement on a #Temp table runs in that connection's temp database, as do BEGIN, COMMIT and
 * ROLLBACK.
 */
class ProviderStatementExecutor
{
	public CommandContext context;
	public Object handle;
	public int position;
	private final Connection2 connection;
	private ArrayList<ParameterValue> parameters = new ArrayList<>();

	private static final Pattern PARAMETER = Pattern.compile("@(\\w+)");

	private static final Pattern TRANSACTION = Pattern.compile("(?i)\\s*(BEGIN|COMMIT|ROLLBACK)\\s*");

	private static final Pattern LOCATION = Pattern.compile("(?i)(?:^|;)\\s*Location\\s*=\\s*([^;]*[^;\\s])");

	/**
	 * Runs the query input of the request (parameters: paramname#, paramvalue#, paramtype#) over the provider
	 * connection that the connection string opens (kept open for the next statements of the same string). The rows
	 * of a query are written as the request's records; a statement that changes rows writes its count as rows.
	 */
	public static void execute(Context op, RequestContext ctx, String connStr) throws DataException
	{
		String sql = ctx.getParam("query");
		ArrayList<ParameterValue> params = new ArrayList<>();
		for (int i = 0; i < ctx.countParam("paramname"); i++)
			params.add(new ParameterValue(ctx.getParamAt("paramname", i), ctx.getParamAt("paramvalue", i), ctx.countParam("paramtype") > i ? ctx.getParamAt("paramtype", i) : "string"));
		connStr = connStr == null ? "" : connStr;
		// a relative Location is taken in the data folder of the calling session ("Location=." is that folder)
		Matcher location = LOCATION.matcher(connStr);
		if (location.find() && !new File(location.group(1)).isAbsolute())
			connStr = connStr.substring(0, location.start(1)) + ctx.getSession().getFolder().toPath().resolve(location.group(1)).normalize() + connStr.substring(location.end(1));
		try
		{
			Connection2 connection = ConnectionPool.getInstance().getConnection(connStr);
			if (connection == null)
			{
				connection = new Connection2();
				connection.loadProperties(connStr);
				ConnectionPool.getInstance().addConnection(connStr, connection);
			}
			Matcher verb = TRANSACTION.matcher(sql);
			if (sql.toLowerCase().contains("#temp") || verb.matches())
			{
				CacheSession temp = connection.tempDatabase != null ? connection.tempDatabase : connection.createTempDatabase();
				if (verb.matches())
				{
					// a transaction of the temp database: BEGIN turns its auto-commit off until COMMIT or ROLLBACK
					if (verb.group(1).equalsIgnoreCase("COMMIT")) temp.getDriver().commit();
					if (verb.group(1).equalsIgnoreCase("ROLLBACK")) temp.getDriver().rollback();
					temp.getDriver().setAutoCommit(!verb.group(1).equalsIgnoreCase("BEGIN"));
					return;
				}
				ArrayList<ParameterValue> ordered = new ArrayList<>();
				Matcher m = PARAMETER.matcher(sql);
				while (m.find())
					for (ParameterValue p : params)
						if (p.name.equalsIgnoreCase(m.group(1))) ordered.add(p);
				String command = m.replaceAll("?").replaceAll("\\[([^\\]]+)\\]", "\"$1\"");
				if (!command.trim().toUpperCase().startsWith("SELECT"))
				{
					ctx.putValue("rows", "" + temp.executeUpdate(command, ordered));
					ctx.nextRecord();
					return;
				}
				ResultSet rs = temp.executeQuery(command, 0, ordered);
				int count = rs.getMetaData().getColumnCount();
				while (rs.next())
				{
					for (int i = 1; i <= count; i++)
						ctx.putValue(rs.getMetaData().getColumnLabel(i), rs.getString(i));
					ctx.nextRecord();
				}
				rs.close();
				return;
			}
			if (!connection.isOpen()) connection.open();
			QueryResultSet result = connection.getResultSetFor(ColumnIndex.parse(sql), params);
			for (SchemaRow row : result.rows)
			{
				for (String name : row.getNames())
					ctx.putValue(name, row.get(name));
				ctx.nextRecord();
			}
			if (result.updateCount >= 0)
			{
				ctx.putValue("rows", "" + result.updateCount);
				ctx.nextRecord();
			}
		}
		catch (DataException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new DataException("SQLException", ExtensionException.describe(ex));
		}
	}

	public ProviderStatementExecutor(Connection2 connection)
	{
		this.connection = connection;
	}

	public void setParameters(ArrayList<ParameterValue> parameters)
	{
		this.parameters = parameters;
	}

	public ResultSetBase execute(ColumnIndex index) throws Exception
	{
		if (context.getCursorType() != 4)
			return new SqlResultSet(connection.getResultSetFor(index, parameters), index);
		if (index.statement == null)
			throw index.getError();
		Hashtable inputs = new Hashtable();
		for (ParameterValue p : parameters)
			if (p.value != null) inputs.put(p.name, p.value);
		String path = connection.getRsdPath(index.statement.tableName, false);
		List<SchemaRow> rows = connection.executeCall(path, inputs, 0, RequestType.CALL_OPERATION);
		// the columns are the procedure's declared outputs (its rsb:info), with their types
		return new SqlResultSet(new QueryResultSet(rows, connection.buildColumns(index.statement.tableName, connection.getScriptInfoByPath(path), null), null), index);
	}
}
