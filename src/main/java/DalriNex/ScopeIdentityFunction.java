package DalriNex;

/** SCOPE_IDENTITY(): the key of the last row the connection inserted (the first column of its key result set). */
class ScopeIdentityFunction implements Function
{
	private final Connection2 connection;

	public ScopeIdentityFunction(Connection2 connection)
	{
		this.connection = connection;
	}

	public String getInfo()
	{
		return "<rsb:info title=\"SCOPE_IDENTITY\" desc=\"The key of the last inserted row.\"/>";
	}

	public String execute(String[] args) throws DataException
	{
		try
		{
			java.sql.ResultSet keys = connection.getLastKeyResultSet();
			if (keys == null) return null;
			keys.beforeFirst();
			String value = null;
			while (keys.next()) value = keys.getString(1);
			return value;
		}
		catch (java.sql.SQLException ex)
		{
			throw new DataException("SCOPE_IDENTITY", ExtensionException.describe(ex));
		}
	}
}
