package DalriNex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The JDBC connection to a cache database and its dialect: one statement at a time with its parameters and results,
 * names quoted for the database ([x] in the engine's SQL becomes "X" on Derby, where plain names are stored upper case).
 */
class CacheDriverConnection
{
	private static final Pattern BRACKETED = Pattern.compile("\\[([^\\]]+)\\]");
	private static final Pattern PLAIN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	private final String driverName;
	private final String connectionString;
	private final CacheMode mode;
	private final ConnectionOptions options;
	private Connection connection;
	private PreparedStatement statement;
	private ResultSet resultSet;
	private boolean ownStatement = false;
	private List<QueryParameter> parameters = new ArrayList<QueryParameter>();
	private int offset = 0;
	private int updateCount = -1;
	private boolean cacheResults = false;

	public CacheDriverConnection(String driverName, String connectionString)
	{
		this(driverName, connectionString, CacheMode.Generic, new ConnectionOptions());
	}

	public CacheDriverConnection(String driverName, String connectionString, CacheMode mode, ConnectionOptions options)
	{
		this.driverName = driverName;
		this.connectionString = connectionString;
		this.mode = mode == CacheMode.Generic && connectionString.startsWith("jdbc:derby:") ? CacheMode.Derby : mode;
		this.options = options == null ? new ConnectionOptions() : options;
	}

	// Connection

	public void open() throws SQLException
	{
		try
		{
			if (driverName.length() > 0) Class.forName(driverName);
		}
		catch (ClassNotFoundException ex)
		{
			throw new SQLException("The cache driver class was not found: " + driverName);
		}
		connection = DriverManager.getConnection(connectionString);
		connection.setAutoCommit(true);
	}

	public void close() throws SQLException
	{
		reset();
		if (connection != null) connection.close();
		connection = null;
	}

	public boolean isClosed() throws SQLException
	{
		return connection == null || connection.isClosed();
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		connection.setAutoCommit(autoCommit || options.isAutoCommit());
	}

	public void commit() throws SQLException
	{
		if (!connection.getAutoCommit()) connection.commit();
	}

	public void rollback() throws SQLException
	{
		if (!connection.getAutoCommit()) connection.rollback();
	}

	/** Closes the current statement and its results. */
	public void reset() throws SQLException
	{
		closeResults();
		if (statement != null && ownStatement) statement.close();
		statement = null;
		parameters.clear();
	}

	public String getConnectionString()
	{
		return connectionString;
	}

	// Settings: the dialect and the options of the connection

	public CacheDriverConnection getSettings()
	{
		return this;
	}

	public ConnectionOptions getProperties()
	{
		return options;
	}

	public void setCacheResults(boolean value)
	{
		cacheResults = value;
	}

	public String getName()
	{
		return mode.name();
	}

	// Statements

	public void prepareStatement(String sql, boolean returnKeys) throws SQLException
	{
		reset();
		statement = returnKeys ? connection.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS) : connection.prepareStatement(sql);
		if (options.getCommandTimeout() > 0) statement.setQueryTimeout(options.getCommandTimeout());
		ownStatement = true;
		offset = 0;
	}

	/** A statement its caller keeps and runs again through setStatement. */
	public PreparedStatement prepare(String sql) throws SQLException
	{
		return connection.prepareStatement(sql);
	}

	public void prepareQuery(String sql) throws SQLException
	{
		prepareStatement(sql, false);
	}

	/** Runs a statement prepared before (by the statement cache) with new parameters. */
	public void setStatement(PreparedStatement prepared) throws SQLException
	{
		reset();
		statement = prepared;
		ownStatement = false;
		parameters.clear();
		offset = 0;
	}

	/** The number of rows of the next results to skip. */
	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public void addParameter(QueryParameter parameter)
	{
		parameters.add(parameter);
	}

	private void bind() throws SQLException
	{
		statement.clearParameters();
		for (int i = 0; i < parameters.size(); i++)
		{
			QueryParameter p = parameters.get(i);
			Object value = p.getValue();
			int type = p.getType();
			if (type == Types.TINYINT || type == Types.BOOLEAN)
			{
				type = Types.SMALLINT;
				if (value != null) value = StringUtil.parseBool(value.toString(), false) ? 1 : 0;
			}
			else if (type == Types.TIMESTAMP && value instanceof String)
			{
				value = toTimestamp((String)value);
			}
			if (value == null || type == Types.JAVA_OBJECT && value.toString().length() == 0)
			{
				statement.setNull(i + 1, type == Types.JAVA_OBJECT ? Types.VARCHAR : type);
			}
			else
			{
				statement.setObject(i + 1, value, type == Types.JAVA_OBJECT ? Types.VARCHAR : type);
			}
		}
		parameters.clear();
	}

	private Object toTimestamp(String text) throws SQLException
	{
		try
		{
			return Timestamp.valueOf(text.length() == 10 ? text + " 00:00:00" : text.replace('T', ' ').replace("Z", ""));
		}
		catch (IllegalArgumentException ex)
		{
			if (options.isReplaceInvalidDates()) return null;
			throw new SQLException("Invalid date value: [" + text + "].", "22007");
		}
	}

	public void executeQuery() throws SQLException
	{
		bind();
		resultSet = statement.executeQuery();
		updateCount = -1;
		for (int i = 0; i < offset && resultSet.next(); i++)
		{
		}
	}

	public void executeQuery(String sql, boolean returnKeys) throws SQLException
	{
		prepareStatement(sql, returnKeys);
		executeQuery();
	}

	public void executeUpdate() throws SQLException
	{
		bind();
		updateCount = statement.executeUpdate();
	}

	public int getUpdateCount()
	{
		return updateCount;
	}

	public ResultSet getResultSet()
	{
		return resultSet;
	}

	public void closeResults() throws SQLException
	{
		if (resultSet != null) resultSet.close();
		resultSet = null;
	}

	// Cursor over the current results

	public boolean next() throws SQLException
	{
		return resultSet != null && resultSet.next();
	}

	public boolean nextRow() throws SQLException
	{
		return next();
	}

	/** The results are read forward only: a cursor that has not moved is already at its start. */
	public void moveFirst() throws SQLException
	{
		if (resultSet != null && resultSet.getRow() > 0) throw new SQLException("The results can only be read forward.");
	}

	public int getColumnCount() throws SQLException
	{
		return resultSet.getMetaData().getColumnCount();
	}

	public String getColumnName(int index) throws SQLException
	{
		return resultSet.getMetaData().getColumnName(index + 1);
	}

	public Object getValue(int index) throws SQLException
	{
		return resultSet.getObject(index + 1);
	}

	// Dialect

	private boolean storesUpper()
	{
		return mode == CacheMode.Derby || mode == CacheMode.Oracle || options.isStoresUppercase();
	}

	public String quoteIdentifier(String name)
	{
		if (storesUpper() && PLAIN_NAME.matcher(name).matches()) name = name.toUpperCase();
		if (mode == CacheMode.MySQL) return "`" + name.replace("`", "``") + "`";
		if (mode == CacheMode.SQLServer) return "[" + name.replace("]", "]]") + "]";
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	public String quote(String name)
	{
		return quoteIdentifier(name);
	}

	/** The SQL type of the cache for an engine type and size. */
	public String getTypeName(String type, int size)
	{
		String t = type == null ? "string" : type.toLowerCase();
		if (t.startsWith("xs:")) t = t.substring(3);
		if (t.equals("int") || t.equals("integer") || t.equals("int32") || t.equals("short")) return "INTEGER";
		if (t.equals("long") || t.equals("bigint")) return "BIGINT";
		if (t.equals("bool") || t.equals("boolean")) return mode == CacheMode.Derby ? "SMALLINT" : "BOOLEAN";
		if (t.equals("double") || t.equals("float") || t.equals("decimal")) return "DOUBLE";
		if (t.equals("datetime") || t.equals("date")) return "TIMESTAMP";
		if (t.equals("time")) return "TIME";
		return size > 0 && size <= 32672 ? "VARCHAR(" + size + ")" : mode == CacheMode.Derby ? "LONG VARCHAR" : "VARCHAR(8000)";
	}

	public String getColumnType(ColumnEntry entry)
	{
		return getTypeName(entry.getDataType(), entry.getSize());
	}

	public boolean canAddColumns()
	{
		return true;
	}

	public boolean canDropColumns()
	{
		return false;
	}

	/** The other query processors (by name) the engine may hand statements to. */
	public void setAlternates(String[] names)
	{
		alternates = names;
	}

	String[] alternates = new String[0];

	public String getTablePrefix()
	{
		return "";
	}

	/** A statement of the engine for one table: its {0} becomes the quoted table name. */
	public String buildCommand(String tableName, String query)
	{
		return translate(ErrorFactory.format(query, new Object[] { quoteIdentifier(tableName) }));
	}

	public String translate(ColumnIndex query)
	{
		return translate(query.getSql());
	}

	/** The engine's SQL for this database: [name] quoted as the database quotes names. */
	String translate(String sql)
	{
		Matcher m = BRACKETED.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			m.appendReplacement(sb, Matcher.quoteReplacement(quoteIdentifier(m.group(1))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	// Catalog

	public String[] getTableNames() throws SQLException
	{
		List<String> names = new ArrayList<String>();
		try (ResultSet rs = connection.getMetaData().getTables(null, null, "%", new String[] { "TABLE" }))
		{
			while (rs.next()) names.add(rs.getString("TABLE_NAME"));
		}
		return names.toArray(new String[names.size()]);
	}

	public String[] getColumnNames(String tableName) throws SQLException
	{
		List<String> names = new ArrayList<String>();
		DatabaseMetaData md = connection.getMetaData();
		String stored = storesUpper() && PLAIN_NAME.matcher(tableName).matches() ? tableName.toUpperCase() : tableName;
		try (ResultSet rs = md.getColumns(null, null, stored, "%"))
		{
			while (rs.next()) names.add(rs.getString("COLUMN_NAME"));
		}
		return names.toArray(new String[names.size()]);
	}
}
