package DalriNex;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The statements a cache session runs for each row of the table it caches: insert, update by key, the lookup by key
 * that tells an update from an insert. Each is prepared once per SQL text; getParameters gives the values of the last.
 */
class StatementCache
{
	private final CacheSession session;
	private final Hashtable<String, PreparedStatement> prepared = new Hashtable<String, PreparedStatement>();
	private List<QueryParameter> parameters = new ArrayList<QueryParameter>();
	private String insertSql, updateSql, deleteSql;

	public StatementCache(CacheSession session)
	{
		this.session = session;
	}

	private PreparedStatement prepare(String sql) throws SQLException
	{
		PreparedStatement stmt = prepared.get(sql);
		if (stmt == null)
		{
			stmt = session.getDriver().prepare(sql);
			prepared.put(sql, stmt);
		}
		return stmt;
	}

	private String quote(String name)
	{
		return session.getDriver().quoteIdentifier(name);
	}

	/** The 1-based columns of the row that the cache table has. */
	private List<Integer> tableColumns(ResultSet row) throws SQLException
	{
		List<String> names = session.getColumnNames(session.getCacheName());
		List<Integer> result = new ArrayList<Integer>();
		ResultSetMetaData md = row.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++)
		{
			for (String name : names)
			{
				if (name.equalsIgnoreCase(md.getColumnName(i))) result.add(i);
			}
		}
		return result;
	}

	private boolean isKey(String column)
	{
		if (session._schema == null) return false;
		for (ColumnEntry entry : session._schema.columns)
		{
			if (entry.isPrimaryKey() && entry.getColumnName().equalsIgnoreCase(column)) return true;
		}
		return false;
	}

	private void addParameter(ResultSet row, int column) throws SQLException
	{
		parameters.add(new QueryParameter(row.getMetaData().getColumnType(column), row.getObject(column)));
	}

	public PreparedStatement getInsertStatement(ResultSet row) throws SQLException
	{
		parameters = new ArrayList<QueryParameter>();
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i : tableColumns(row))
		{
			names.append(names.length() > 0 ? ", " : "").append(quote(row.getMetaData().getColumnName(i)));
			values.append(values.length() > 0 ? ", ?" : "?");
			addParameter(row, i);
		}
		insertSql = "INSERT INTO " + quote(session.getCacheName()) + " (" + names + ") VALUES (" + values + ")";
		return prepare(insertSql);
	}

	public PreparedStatement getUpdateStatement(ResultSet row) throws SQLException
	{
		parameters = new ArrayList<QueryParameter>();
		StringBuilder set = new StringBuilder();
		StringBuilder where = new StringBuilder();
		List<Integer> keys = new ArrayList<Integer>();
		for (int i : tableColumns(row))
		{
			String name = row.getMetaData().getColumnName(i);
			if (isKey(name))
			{
				keys.add(i);
				where.append(where.length() > 0 ? " AND " : "").append(quote(name)).append(" = ?");
			}
			else
			{
				set.append(set.length() > 0 ? ", " : "").append(quote(name)).append(" = ?");
				addParameter(row, i);
			}
		}
		for (int i : keys) addParameter(row, i);
		updateSql = "UPDATE " + quote(session.getCacheName()) + " SET " + set + " WHERE " + where;
		return prepare(updateSql);
	}

	/** The lookup of the row by its key, or null where the table has no key: the row is then inserted. */
	public PreparedStatement getDeleteStatement(ResultSet row) throws SQLException
	{
		parameters = new ArrayList<QueryParameter>();
		StringBuilder where = new StringBuilder();
		for (int i : tableColumns(row))
		{
			String name = row.getMetaData().getColumnName(i);
			if (isKey(name))
			{
				where.append(where.length() > 0 ? " AND " : "").append(quote(name)).append(" = ?");
				addParameter(row, i);
			}
		}
		if (where.length() == 0) return null;
		deleteSql = "SELECT 1 FROM " + quote(session.getCacheName()) + " WHERE " + where;
		return prepare(deleteSql);
	}

	public PreparedStatement getChangeStatement(ResultSet row) throws SQLException
	{
		return getUpdateStatement(row);
	}

	public boolean returnsResultSet()
	{
		return false;
	}

	public List<QueryParameter> getParameters()
	{
		return parameters;
	}

	public String getInsertSql()
	{
		return insertSql;
	}

	public String getUpdateSql()
	{
		return updateSql;
	}

	public String getDeleteSql()
	{
		return deleteSql;
	}

	public String getChangeSql()
	{
		return updateSql;
	}

	public void close() throws SQLException
	{
		for (PreparedStatement stmt : prepared.values()) stmt.close();
		prepared.clear();
	}
}
