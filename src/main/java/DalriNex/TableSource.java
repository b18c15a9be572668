package DalriNex;

/** The tables a connection has read: closing it drops the results it keeps. */
class TableSource
{
	private final Connection2 connection;

	public TableSource(Connection2 connection)
	{
		this.connection = connection;
	}

	public void close()
	{
		connection.clearLastResults();
		connection.clearNextPage();
	}
}
