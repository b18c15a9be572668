package DalriNex;

import java.util.Hashtable;

/**
 * The variables of the wire server (@@version, @@autocommit, ...) and, per session, a copy of them with the
 * current database: the schema name the client sees and the database it stands for.
 */
class SessionVariables
{
	private final Hashtable<String, String> values = new Hashtable<>();
	private final ProtocolSession session;
	private final String connectionName;
	private String schemaName = "";
	private String databaseName = "";

	/** The server's variables; connectionName is the connection string of the data folder's provider connection. */
	public SessionVariables(String connectionName)
	{
		this.session = null;
		this.connectionName = connectionName;
		String[] defaults = { "version", "5.7.99-DalriNex", "version_comment", "DalriNex MySQL-wire server",
			"autocommit", "1", "max_allowed_packet", "16777216", "wait_timeout", "28800", "interactive_timeout", "28800",
			"character_set_client", "utf8", "character_set_connection", "utf8", "character_set_results", "utf8",
			"character_set_server", "utf8", "collation_server", "utf8_general_ci", "collation_connection", "utf8_general_ci",
			"sql_mode", "", "time_zone", "SYSTEM", "system_time_zone", "UTC", "tx_isolation", "REPEATABLE-READ",
			"transaction_isolation", "REPEATABLE-READ", "lower_case_table_names", "1", "net_write_timeout", "60",
			"query_cache_size", "0", "license", "GPL", "init_connect", "", "session_track_schema", "0" };
		for (int i = 0; i < defaults.length; i += 2)
			values.put(defaults[i], defaults[i + 1]);
	}

	/** The variables of one session, copied from the server's. */
	public SessionVariables(SessionVariables server, ProtocolSession session)
	{
		this.session = session;
		this.connectionName = server.connectionName;
		values.putAll(server.values);
	}

	/** The value of a variable (name without @@, any case), or null. */
	public String get(String name)
	{
		return values.get(name.toLowerCase());
	}

	public void set(String name, String value)
	{
		values.put(name.toLowerCase(), value == null ? "" : value);
	}

	public String getSchemaName()
	{
		return schemaName;
	}

	public void setSchemaName(String schemaName)
	{
		this.schemaName = schemaName;
	}

	public String getDatabaseName()
	{
		return databaseName;
	}

	public void setDatabaseName(String databaseName)
	{
		this.databaseName = databaseName;
	}

	/** Makes the given schema the current one (USE). */
	public void useSchema(String name)
	{
		schemaName = name;
		databaseName = name;
	}

	/** The names of the databases of the logged-in user. */
	public String[] getSchemaNames() throws DataException
	{
		UserPrivilege user = session == null ? null : session.getCurrentUser();
		String[] names = new String[user == null ? 0 : user.getDatabaseCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = user.getDatabase(i).getName();
		return names;
	}

	/** The connection string of the provider connection behind the databases. */
	public String getConnectionName()
	{
		return connectionName;
	}

	/** user@host of the logged-in user. */
	public String getUserName()
	{
		return session.getCurrentUser().getUser() + "@" + session.getClientHost();
	}

	public String getSessionId()
	{
		return String.valueOf(session.getSessionId());
	}

	/** When the session started. */
	public DateUtil getSystemInfo()
	{
		return session.getSeed();
	}
}
