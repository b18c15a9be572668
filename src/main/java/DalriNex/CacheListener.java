package DalriNex;

import java.sql.ResultSet;

/** Told of each row a cache session writes (the change log of Connection2), and of its schema messages. */
interface CacheListener
{
	void logInsert(String table, ResultSet record) throws Exception;
	void logUpdate(String table, ResultSet record) throws Exception;
	void logDelete(String table, ResultSet record) throws Exception;
	void logInfo(int message, String category) throws DataException;
}
