package DalriNex;

import java.sql.*;

/**
 * A statement of the provider connection. It is made by DriverObjectFactory only; nothing runs SQL through it, so the
 * methods but close and the options give the standard JDBC answer SQLFeatureNotSupportedException.
 */
class StatementImpl implements Statement
{
	protected final StatementOptions options;
	private boolean closed = false;

	public StatementImpl(StatementOptions statementOptions)
	{
		options = statementOptions;
	}

	protected static SQLFeatureNotSupportedException unsupported()
	{
		return new SQLFeatureNotSupportedException("Not supported by the provider statement.");
	}

	public void close() { closed = true; }
	public boolean isClosed() { return closed; }
	public int getResultSetType() { return options.resultSetType; }
	public int getResultSetConcurrency() { return options.resultSetConcurrency; }
	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
	public <T> T unwrap(Class<T> iface) throws SQLException { if (isWrapperFor(iface)) return iface.cast(this); throw unsupported(); }
	public boolean execute(String p1) throws SQLException { throw unsupported(); }
	public boolean execute(String p1, String[] p2) throws SQLException { throw unsupported(); }
	public boolean execute(String p1, int[] p2) throws SQLException { throw unsupported(); }
	public boolean execute(String p1, int p2) throws SQLException { throw unsupported(); }
	public void cancel() throws SQLException { throw unsupported(); }
	public ResultSet executeQuery(String p1) throws SQLException { throw unsupported(); }
	public int executeUpdate(String p1, String[] p2) throws SQLException { throw unsupported(); }
	public int executeUpdate(String p1, int p2) throws SQLException { throw unsupported(); }
	public int executeUpdate(String p1) throws SQLException { throw unsupported(); }
	public int executeUpdate(String p1, int[] p2) throws SQLException { throw unsupported(); }
	public int getMaxFieldSize() throws SQLException { throw unsupported(); }
	public void setMaxFieldSize(int p1) throws SQLException { throw unsupported(); }
	public int getMaxRows() throws SQLException { throw unsupported(); }
	public void setMaxRows(int p1) throws SQLException { throw unsupported(); }
	public void setEscapeProcessing(boolean p1) throws SQLException { throw unsupported(); }
	public int getQueryTimeout() throws SQLException { throw unsupported(); }
	public void setQueryTimeout(int p1) throws SQLException { throw unsupported(); }
	public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
	public void clearWarnings() throws SQLException { throw unsupported(); }
	public void setCursorName(String p1) throws SQLException { throw unsupported(); }
	public ResultSet getResultSet() throws SQLException { throw unsupported(); }
	public int getUpdateCount() throws SQLException { throw unsupported(); }
	public boolean getMoreResults(int p1) throws SQLException { throw unsupported(); }
	public boolean getMoreResults() throws SQLException { throw unsupported(); }
	public void setFetchDirection(int p1) throws SQLException { throw unsupported(); }
	public int getFetchDirection() throws SQLException { throw unsupported(); }
	public void setFetchSize(int p1) throws SQLException { throw unsupported(); }
	public int getFetchSize() throws SQLException { throw unsupported(); }
	public void addBatch(String p1) throws SQLException { throw unsupported(); }
	public void clearBatch() throws SQLException { throw unsupported(); }
	public int[] executeBatch() throws SQLException { throw unsupported(); }
	public Connection getConnection() throws SQLException { throw unsupported(); }
	public ResultSet getGeneratedKeys() throws SQLException { throw unsupported(); }
	public int getResultSetHoldability() throws SQLException { throw unsupported(); }
	public void setPoolable(boolean p1) throws SQLException { throw unsupported(); }
	public boolean isPoolable() throws SQLException { throw unsupported(); }
	public void closeOnCompletion() throws SQLException { throw unsupported(); }
	public boolean isCloseOnCompletion() throws SQLException { throw unsupported(); }
}
