package DalriNex;

import java.sql.SQLException;
import java.util.Vector;

/** The SQL of the SQLite item cache: opens the cache file and builds its statements, names quoted with brackets. */
final class DbUtil
{
	private DbUtil() {}

	public static QueryResult open(String db) throws ClassNotFoundException, SQLException
	{
		return new QueryResult(db);
	}

	public static void initialize(QueryResult conn) throws SQLException
	{
		conn.open();
	}

	public static void close(QueryResult conn)
	{
		try
		{
			if (conn != null) conn.close();
		}
		catch (SQLException ex)
		{
			// the file is closed either way
		}
	}

	public static boolean tableExists(QueryResult conn, String table) throws SQLException
	{
		conn.prepare("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?");
		conn.addParameter(table);
		conn.executeQuery();
		return conn.next();
	}

	public static void dropTable(QueryResult conn, String table) throws SQLException
	{
		conn.prepare("DROP TABLE IF EXISTS " + StringUtil.quote(table));
		conn.executeUpdate();
	}

	public static void createTable(QueryResult conn, Vector columns, String table) throws SQLException
	{
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(StringUtil.quote(table)).append(" (");
		for (int i = 0; i < columns.size(); i++)
		{
			sql.append(i > 0 ? ", " : "").append(StringUtil.quote((String)columns.elementAt(i))).append(" TEXT");
		}
		conn.prepare(sql.append(")").toString());
		conn.executeUpdate();
	}

	public static String insertQuery(String table, Vector columns)
	{
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < columns.size(); i++)
		{
			names.append(i > 0 ? ", " : "").append(StringUtil.quote((String)columns.elementAt(i)));
			values.append(i > 0 ? ", ?" : "?");
		}
		return "INSERT INTO " + StringUtil.quote(table) + " (" + names + ") VALUES (" + values + ")";
	}

	public static String selectQuery(String table, String where)
	{
		return "SELECT * FROM " + StringUtil.quote(table) + (where == null || where.length() == 0 ? "" : " WHERE " + where);
	}

	// The same over a cache database of Connection2 (CacheDriverConnection), its names quoted by the database's rules

	public static CacheDriverConnection open(String driver, String url, ConnectionOptions options) throws SQLException
	{
		CacheDriverConnection conn = new CacheDriverConnection(driver, url, CacheMode.Generic, options);
		conn.open();
		return conn;
	}

	public static boolean tableExists(CacheDriverConnection conn, String table)
	{
		try
		{
			conn.executeQuery("SELECT * FROM " + conn.quote(table) + " WHERE 0=1", false);
			conn.reset();
			return true;
		}
		catch (SQLException ex)
		{
			return false;
		}
	}

	public static int executeUpdate(CacheDriverConnection conn, String sql) throws SQLException
	{
		conn.prepareStatement(sql, false);
		conn.executeUpdate();
		return conn.getUpdateCount();
	}

	public static int executeWithParameters(CacheDriverConnection conn, String sql, Vector<String> values) throws SQLException
	{
		conn.prepareStatement(sql, false);
		for (String value : values) conn.addParameter(new QueryParameter(java.sql.Types.VARCHAR, value));
		conn.executeUpdate();
		return conn.getUpdateCount();
	}

	public static void dropTable(CacheDriverConnection conn, String table) throws SQLException
	{
		if (tableExists(conn, table)) executeUpdate(conn, "DROP TABLE " + conn.quote(table));
	}

	public static String buildSelect(CacheDriverConnection conn, String table, String where)
	{
		return "SELECT * FROM " + conn.quote(table) + (where == null || where.length() == 0 ? "" : " WHERE " + where);
	}
}
