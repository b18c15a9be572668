package DalriNex;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;

/** A prepared statement of the provider connection (see StatementImpl): its SQL text only. */
class PreparedStatementImpl extends StatementImpl implements PreparedStatement
{
	protected final String sql;

	public PreparedStatementImpl(String statement, StatementOptions statementOptions)
	{
		super(statementOptions);
		sql = statement;
	}

	public boolean execute() throws SQLException { throw unsupported(); }
	public void setBoolean(int p1, boolean p2) throws SQLException { throw unsupported(); }
	public void setByte(int p1, byte p2) throws SQLException { throw unsupported(); }
	public void setShort(int p1, short p2) throws SQLException { throw unsupported(); }
	public void setInt(int p1, int p2) throws SQLException { throw unsupported(); }
	public void setLong(int p1, long p2) throws SQLException { throw unsupported(); }
	public void setFloat(int p1, float p2) throws SQLException { throw unsupported(); }
	public void setDouble(int p1, double p2) throws SQLException { throw unsupported(); }
	public void setURL(int p1, URL p2) throws SQLException { throw unsupported(); }
	public void setArray(int p1, Array p2) throws SQLException { throw unsupported(); }
	public void setTime(int p1, Time p2, Calendar p3) throws SQLException { throw unsupported(); }
	public void setTime(int p1, Time p2) throws SQLException { throw unsupported(); }
	public void setDate(int p1, Date p2, Calendar p3) throws SQLException { throw unsupported(); }
	public void setDate(int p1, Date p2) throws SQLException { throw unsupported(); }
	public ResultSet executeQuery() throws SQLException { throw unsupported(); }
	public int executeUpdate() throws SQLException { throw unsupported(); }
	public void setNull(int p1, int p2) throws SQLException { throw unsupported(); }
	public void setNull(int p1, int p2, String p3) throws SQLException { throw unsupported(); }
	public void setBigDecimal(int p1, BigDecimal p2) throws SQLException { throw unsupported(); }
	public void setString(int p1, String p2) throws SQLException { throw unsupported(); }
	public void setBytes(int p1, byte[] p2) throws SQLException { throw unsupported(); }
	public void setTimestamp(int p1, Timestamp p2, Calendar p3) throws SQLException { throw unsupported(); }
	public void setTimestamp(int p1, Timestamp p2) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int p1, InputStream p2) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int p1, InputStream p2, int p3) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int p1, InputStream p2, long p3) throws SQLException { throw unsupported(); }
	public void setUnicodeStream(int p1, InputStream p2, int p3) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int p1, InputStream p2) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int p1, InputStream p2, long p3) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int p1, InputStream p2, int p3) throws SQLException { throw unsupported(); }
	public void clearParameters() throws SQLException { throw unsupported(); }
	public void setObject(int p1, Object p2) throws SQLException { throw unsupported(); }
	public void setObject(int p1, Object p2, int p3, int p4) throws SQLException { throw unsupported(); }
	public void setObject(int p1, Object p2, int p3) throws SQLException { throw unsupported(); }
	public void addBatch() throws SQLException { throw unsupported(); }
	public void setCharacterStream(int p1, Reader p2, int p3) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int p1, Reader p2) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int p1, Reader p2, long p3) throws SQLException { throw unsupported(); }
	public void setRef(int p1, Ref p2) throws SQLException { throw unsupported(); }
	public void setBlob(int p1, Blob p2) throws SQLException { throw unsupported(); }
	public void setBlob(int p1, InputStream p2) throws SQLException { throw unsupported(); }
	public void setBlob(int p1, InputStream p2, long p3) throws SQLException { throw unsupported(); }
	public void setClob(int p1, Clob p2) throws SQLException { throw unsupported(); }
	public void setClob(int p1, Reader p2, long p3) throws SQLException { throw unsupported(); }
	public void setClob(int p1, Reader p2) throws SQLException { throw unsupported(); }
	public ResultSetMetaData getMetaData() throws SQLException { throw unsupported(); }
	public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
	public void setRowId(int p1, RowId p2) throws SQLException { throw unsupported(); }
	public void setNString(int p1, String p2) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(int p1, Reader p2) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(int p1, Reader p2, long p3) throws SQLException { throw unsupported(); }
	public void setNClob(int p1, Reader p2, long p3) throws SQLException { throw unsupported(); }
	public void setNClob(int p1, Reader p2) throws SQLException { throw unsupported(); }
	public void setNClob(int p1, NClob p2) throws SQLException { throw unsupported(); }
	public void setSQLXML(int p1, SQLXML p2) throws SQLException { throw unsupported(); }
}
