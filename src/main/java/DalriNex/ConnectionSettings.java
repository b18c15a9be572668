/*
 * Holds the host, port, database, user and password for a MySQL connection, and can bind them to a
 * ProtocolSession2. Until bindTo runs, the setters and getters work only on the local fields.
 * After binding, each setter writes the session first and then the field, and each getter reads
 * the session instead of the field. open creates a session, binds it as the target and opens it,
 * so close can later close that same session. getProcedureParams runs an INFORMATION_SCHEMA query
 * through a StatementRunner that uses these settings.
 */
package DalriNex;

import java.util.Hashtable;
import java.util.Vector;

public class ConnectionSettings implements Cloneable
{
	private Hashtable<String, String> properties = new Hashtable<String, String>();
	/**
	 * Null until bindTo runs; this decides whether the getters answer from the local fields or
	 * from the bound session.
	 */
	private ProtocolSession2 target = null;
	private TraceLogger log = null;

	private String host;
	private String user;
	private String password;
	private String database;
	private int port = 0;

	/**
	 * Starts every string as empty rather than null, so the getters called before binding never
	 * return null.
	 */
	public ConnectionSettings()
	{
		this.database = "";
		this.password = "";
		this.user = "";
		this.host = "";
		this.port = 0;
	}

	public ConnectionSettings(String host, int port, String database, String user, String password)
	{
		this.host = host;
		this.port = port;
		this.database = database;
		this.user = user;
		this.password = password;
	}

	/**
	 * Copies all five stored values into the session, and from then on the setters and getters go
	 * through it.
	 */
	public void bindTo(ProtocolSession2 target)
	{
		this.target = target;

		target.setPassword(this.password);
		target.setUser(this.user);
		target.setPort(this.port);
		target.setHost(this.host);
		target.setDatabase(this.database);
	}

	public ProtocolSession2 getTarget()
	{
		return this.target;
	}

	public TraceLogger getActiveLog()
	{
		return this.log;
	}

	/** Opens a MySQL session with these settings and logs in. */
	public void open() throws DataException
	{
		ProtocolSession2 session = new ProtocolSession2();
		// Binding makes the new session the target before it opens, so close() reaches it even if
		// open then throws.
		bindTo(session);
		session.open(this.log);
	}

	public void close() throws DataException
	{
		if (this.target != null)
			this.target.close();
	}

	public void setHost(String value) throws ExtensionException
	{
		// The session is written first, so if its setter throws ExtensionException the local field
		// keeps its old value; the other setters follow the same order.
		if (target != null)
			target.setHost(value);

		this.host = value;
	}

	public void setUser(String value) throws ExtensionException
	{
		if (target != null)
			target.setUser(value);

		this.user = value;
	}

	public void setPassword(String value) throws ExtensionException
	{
		if (target != null)
			target.setPassword(value);

		this.password = value;
	}

	public void setDatabase(String value) throws ExtensionException
	{
		if (target != null)
			target.setDatabase(value);

		this.database = value;
	}

	public void setPort(int value) throws ExtensionException
	{
		if (target != null)
			target.setPort(value);

		this.port = value;
	}

	public String getHost()
	{
		// Once bound, the session's value wins, including any change made on the session directly.
		if (target == null)
			return this.host;
		else
			return this.target.getHost();
	}

	public String getUser()
	{
		if (target == null)
			return this.user;
		else
			return this.target.getUser();
	}

	public String getPassword()
	{
		if (target == null)
			return this.password;
		else
			return this.target.getPassword();
	}

	public String getDatabase()
	{
		if (target == null)
			return this.database;
		else
			return this.target.getDatabase();
	}

	public int getPort()
	{
		if (target == null)
			return this.port;
		else
			return this.target.getPort();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies field references, so the clone shares the properties table and the
		// bound target with this instance.
		return super.clone();
	}

	/** Keeps a connection property given with the request. */
	public void setProperty(String name, String value)
	{
		// A null value is skipped, because a Hashtable cannot hold one.
		if (value != null)
			properties.put(name, value);
	}

	/**
	 * The parameters of a stored procedure or function, in order, as the server's INFORMATION_SCHEMA declares them;
	 * the name may be qualified with its database and quoted with backticks.
	 */
	public Vector<ParameterInfo> getProcedureParams(String name, String routineType) throws DataException
	{
		// Backticks are removed before splitting, so a quoted qualified name is handled the same
		// as an unquoted one; with two parts the first is the schema, otherwise the current
		// database is used.
		String[] parts = ConnectionManager.splitName(name.replace("`", ""));
		String schema = parts.length == 2 ? parts[0] : getDatabase();
		StatementRunner runner = new StatementRunner("SELECT PARAMETER_MODE, PARAMETER_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH,"
			+ " NUMERIC_PRECISION, NUMERIC_SCALE FROM INFORMATION_SCHEMA.PARAMETERS WHERE SPECIFIC_SCHEMA = ? AND SPECIFIC_NAME = ?"
			+ " AND ROUTINE_TYPE = ? ORDER BY ORDINAL_POSITION", StatementRunner.MODE_SIMPLE, this);
		// The three values fill the placeholders in order: schema, the last name part (the routine
		// itself), and the routine type.
		runner.sendQuery(null, schema);
		runner.sendQuery(null, parts[parts.length - 1]);
		runner.sendQuery(null, routineType);
		QueryResult2 rs = runner.executeQuery();
		if (rs.isErrorResult())
			throw new DataException("Procedure", rs.getValueByName("ErrorMessage"));
		Vector<ParameterInfo> params = new Vector<ParameterInfo>();
		while (rs.readRow())
		{
			String mode = rs.getValueByName("PARAMETER_MODE");
			// A row with a null PARAMETER_MODE gets kind 6, OUT gets 2, INOUT gets 3, and every
			// other mode (IN) gets 1.
			int kind = mode == null ? 6 : mode.equals("OUT") ? 2 : mode.equals("INOUT") ? 3 : 1;
			// The length, precision and scale columns are null for types that lack them, and each
			// is parsed with -1 as the fallback.
			params.add(new ParameterInfo(kind, MysqlPackets.getTypeCode(rs.getValueByName("DATA_TYPE")), rs.getValueByName("PARAMETER_NAME"),
				StringUtil.parseInt(rs.getValueByName("CHARACTER_MAXIMUM_LENGTH"), -1), StringUtil.parseInt(rs.getValueByName("NUMERIC_PRECISION"), -1),
				StringUtil.parseInt(rs.getValueByName("NUMERIC_SCALE"), -1)));
		}
		return params;
	}
}
