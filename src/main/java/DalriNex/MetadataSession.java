package DalriNex;

/** The provider connection of a wire session, opened on first use from the database's connection string. */
class MetadataSession
{
	private Connection2 connection;
	private String connectionString;

	/** The open connection for the connection string; the schema name is the database the client uses. */
	public Connection2 open(String schema, String connectionString) throws DataException
	{
		if (connection != null && connectionString.equals(this.connectionString))
			return connection;
		reset();
		try
		{
			Connection2 c = new Connection2();
			c.loadProperties(connectionString);
			c.open();
			this.connectionString = connectionString;
			return connection = c;
		}
		catch (Exception e)
		{
			throw new DataException("MetadataSession", ExtensionException.describe(e));
		}
	}

	/** Closes the connection. */
	public void reset()
	{
		try
		{
			if (connection != null)
				connection.closeConnection();
		}
		catch (Exception e)
		{
			// closing what cannot be used any more
		}
		connection = null;
	}
}
