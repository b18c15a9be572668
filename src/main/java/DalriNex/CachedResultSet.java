package DalriNex;

import java.sql.ResultSet;
import java.sql.SQLException;

/** The rows of a query on the cache database, read into memory. */
class CachedResultSet extends ResultSetBase
{
	public CachedResultSet(CacheSession cache, ResultSet baseResult) throws SQLException
	{
		copyRows(baseResult, baseResult.getMetaData());
	}
}
