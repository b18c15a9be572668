package DalriNex;

/** Makes a parsed query the active query of a connection, its parameters bound. */
class MetadataQuery
{
	public QueryListener listener;
	private final Connection2 connection;

	public MetadataQuery(Connection2 connection)
	{
		this.connection = connection;
	}

	public void prepare(ColumnIndex query) throws Exception
	{
		if (query.statement == null && query.getError() != null) throw query.getError();
		connection.activeQuery = new QueryContext(query);
		connection.bindQueryParams(query);
	}
}
