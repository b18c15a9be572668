package DalriNex;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** The columns of backupMeta of a result set whose rows also hold the key columns (backupMetaWithKey). */
class ProxyResultSetImpl extends ResultSetBase
{
	public ProxyResultSetImpl(ResultSetBase backupRs, ResultSetMetaData backupMeta, ResultSetMetaData backupMetaWithKey, Connection2 connection) throws SQLException
	{
		this.connection = connection;
		copyRows(backupRs, backupMeta);
	}
}
