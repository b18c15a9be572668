package DalriNex;

/** A formatter of a feed: the rows of a session written to its output stream in one format. */
interface FeedWriter
{
	void begin(Connection3 connection) throws DataException;
	void writeItem(Connection3 connection, RsbItem item) throws DataException;
	void finish(Connection3 connection) throws DataException;
	void handleError(Connection3 connection, DataException error) throws DataException;
}
