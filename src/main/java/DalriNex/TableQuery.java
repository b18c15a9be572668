package DalriNex;

/** The SELECT operation: runs a query over the data source of the connection string and returns its rows. */
class TableQuery extends ExecuteCommand
{
	@Override
	public String getDescription()
	{
		return "<rsb:info desc='Execute a query - SELECT.'>" +
			"<input name='connection' desc='The connection string to connect to the data source.' req='true' source='provider_conn'/>" +
			"<input name='query' desc='The query to be executed.' req='true'/>" +
			"<output name='*' desc='The columns of the rows the query returns.'/>" +
			"</rsb:info>";
	}
}
