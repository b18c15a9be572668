package DalriNex;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/** A procedure call of the provider connection (see StatementImpl). */
class CallableStatementImpl extends PreparedStatementImpl implements CallableStatement
{
	public CallableStatementImpl(String statement, StatementOptions statementOptions)
	{
		super(statement, statementOptions);
	}

	public boolean getBoolean(int p1) throws SQLException { throw unsupported(); }
	public boolean getBoolean(String p1) throws SQLException { throw unsupported(); }
	public byte getByte(String p1) throws SQLException { throw unsupported(); }
	public byte getByte(int p1) throws SQLException { throw unsupported(); }
	public short getShort(int p1) throws SQLException { throw unsupported(); }
	public short getShort(String p1) throws SQLException { throw unsupported(); }
	public int getInt(int p1) throws SQLException { throw unsupported(); }
	public int getInt(String p1) throws SQLException { throw unsupported(); }
	public long getLong(String p1) throws SQLException { throw unsupported(); }
	public long getLong(int p1) throws SQLException { throw unsupported(); }
	public float getFloat(String p1) throws SQLException { throw unsupported(); }
	public float getFloat(int p1) throws SQLException { throw unsupported(); }
	public double getDouble(int p1) throws SQLException { throw unsupported(); }
	public double getDouble(String p1) throws SQLException { throw unsupported(); }
	public byte[] getBytes(int p1) throws SQLException { throw unsupported(); }
	public byte[] getBytes(String p1) throws SQLException { throw unsupported(); }
	public void setBoolean(String p1, boolean p2) throws SQLException { throw unsupported(); }
	public void setByte(String p1, byte p2) throws SQLException { throw unsupported(); }
	public void setShort(String p1, short p2) throws SQLException { throw unsupported(); }
	public void setInt(String p1, int p2) throws SQLException { throw unsupported(); }
	public void setLong(String p1, long p2) throws SQLException { throw unsupported(); }
	public void setFloat(String p1, float p2) throws SQLException { throw unsupported(); }
	public void setDouble(String p1, double p2) throws SQLException { throw unsupported(); }
	public Object getObject(int p1, Map<String, Class<?>> p2) throws SQLException { throw unsupported(); }
	public <T> T getObject(int p1, Class<T> p2) throws SQLException { throw unsupported(); }
	public <T> T getObject(String p1, Class<T> p2) throws SQLException { throw unsupported(); }
	public Object getObject(int p1) throws SQLException { throw unsupported(); }
	public Object getObject(String p1) throws SQLException { throw unsupported(); }
	public Object getObject(String p1, Map<String, Class<?>> p2) throws SQLException { throw unsupported(); }
	public Ref getRef(int p1) throws SQLException { throw unsupported(); }
	public Ref getRef(String p1) throws SQLException { throw unsupported(); }
	public Array getArray(int p1) throws SQLException { throw unsupported(); }
	public Array getArray(String p1) throws SQLException { throw unsupported(); }
	public void setURL(String p1, URL p2) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(String p1) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int p1) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(String p1, Calendar p2) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int p1, Calendar p2) throws SQLException { throw unsupported(); }
	public String getString(int p1) throws SQLException { throw unsupported(); }
	public String getString(String p1) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(int p1) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(int p1, int p2) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(String p1) throws SQLException { throw unsupported(); }
	public Time getTime(String p1, Calendar p2) throws SQLException { throw unsupported(); }
	public Time getTime(int p1, Calendar p2) throws SQLException { throw unsupported(); }
	public Time getTime(String p1) throws SQLException { throw unsupported(); }
	public Time getTime(int p1) throws SQLException { throw unsupported(); }
	public void setTime(String p1, Time p2, Calendar p3) throws SQLException { throw unsupported(); }
	public void setTime(String p1, Time p2) throws SQLException { throw unsupported(); }
	public void setDate(String p1, Date p2) throws SQLException { throw unsupported(); }
	public void setDate(String p1, Date p2, Calendar p3) throws SQLException { throw unsupported(); }
	public Date getDate(int p1) throws SQLException { throw unsupported(); }
	public Date getDate(String p1) throws SQLException { throw unsupported(); }
	public Date getDate(String p1, Calendar p2) throws SQLException { throw unsupported(); }
	public Date getDate(int p1, Calendar p2) throws SQLException { throw unsupported(); }
	public URL getURL(int p1) throws SQLException { throw unsupported(); }
	public URL getURL(String p1) throws SQLException { throw unsupported(); }
	public void registerOutParameter(int p1, int p2, int p3) throws SQLException { throw unsupported(); }
	public void registerOutParameter(String p1, int p2, String p3) throws SQLException { throw unsupported(); }
	public void registerOutParameter(String p1, int p2, int p3) throws SQLException { throw unsupported(); }
	public void registerOutParameter(String p1, int p2) throws SQLException { throw unsupported(); }
	public void registerOutParameter(int p1, int p2, String p3) throws SQLException { throw unsupported(); }
	public void registerOutParameter(int p1, int p2) throws SQLException { throw unsupported(); }
	public boolean wasNull() throws SQLException { throw unsupported(); }
	public Blob getBlob(String p1) throws SQLException { throw unsupported(); }
	public Blob getBlob(int p1) throws SQLException { throw unsupported(); }
	public Clob getClob(int p1) throws SQLException { throw unsupported(); }
	public Clob getClob(String p1) throws SQLException { throw unsupported(); }
	public void setNull(String p1, int p2, String p3) throws SQLException { throw unsupported(); }
	public void setNull(String p1, int p2) throws SQLException { throw unsupported(); }
	public void setBigDecimal(String p1, BigDecimal p2) throws SQLException { throw unsupported(); }
	public void setString(String p1, String p2) throws SQLException { throw unsupported(); }
	public void setBytes(String p1, byte[] p2) throws SQLException { throw unsupported(); }
	public void setTimestamp(String p1, Timestamp p2, Calendar p3) throws SQLException { throw unsupported(); }
	public void setTimestamp(String p1, Timestamp p2) throws SQLException { throw unsupported(); }
	public void setAsciiStream(String p1, InputStream p2, long p3) throws SQLException { throw unsupported(); }
	public void setAsciiStream(String p1, InputStream p2) throws SQLException { throw unsupported(); }
	public void setAsciiStream(String p1, InputStream p2, int p3) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String p1, InputStream p2, int p3) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String p1, InputStream p2) throws SQLException { throw unsupported(); }
	public void setBinaryStream(String p1, InputStream p2, long p3) throws SQLException { throw unsupported(); }
	public void setObject(String p1, Object p2) throws SQLException { throw unsupported(); }
	public void setObject(String p1, Object p2, int p3) throws SQLException { throw unsupported(); }
	public void setObject(String p1, Object p2, int p3, int p4) throws SQLException { throw unsupported(); }
	public void setCharacterStream(String p1, Reader p2) throws SQLException { throw unsupported(); }
	public void setCharacterStream(String p1, Reader p2, long p3) throws SQLException { throw unsupported(); }
	public void setCharacterStream(String p1, Reader p2, int p3) throws SQLException { throw unsupported(); }
	public RowId getRowId(int p1) throws SQLException { throw unsupported(); }
	public RowId getRowId(String p1) throws SQLException { throw unsupported(); }
	public void setRowId(String p1, RowId p2) throws SQLException { throw unsupported(); }
	public void setNString(String p1, String p2) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(String p1, Reader p2) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(String p1, Reader p2, long p3) throws SQLException { throw unsupported(); }
	public void setNClob(String p1, Reader p2) throws SQLException { throw unsupported(); }
	public void setNClob(String p1, NClob p2) throws SQLException { throw unsupported(); }
	public void setNClob(String p1, Reader p2, long p3) throws SQLException { throw unsupported(); }
	public void setClob(String p1, Reader p2) throws SQLException { throw unsupported(); }
	public void setClob(String p1, Reader p2, long p3) throws SQLException { throw unsupported(); }
	public void setClob(String p1, Clob p2) throws SQLException { throw unsupported(); }
	public void setBlob(String p1, InputStream p2) throws SQLException { throw unsupported(); }
	public void setBlob(String p1, InputStream p2, long p3) throws SQLException { throw unsupported(); }
	public void setBlob(String p1, Blob p2) throws SQLException { throw unsupported(); }
	public NClob getNClob(String p1) throws SQLException { throw unsupported(); }
	public NClob getNClob(int p1) throws SQLException { throw unsupported(); }
	public void setSQLXML(String p1, SQLXML p2) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(String p1) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(int p1) throws SQLException { throw unsupported(); }
	public String getNString(String p1) throws SQLException { throw unsupported(); }
	public String getNString(int p1) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(int p1) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(String p1) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(String p1) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(int p1) throws SQLException { throw unsupported(); }
}
