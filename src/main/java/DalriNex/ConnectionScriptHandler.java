package DalriNex;

import java.util.Enumeration;

/** Gives the scripts the connection: the item _connection holds its properties. */
class ConnectionScriptHandler implements ScriptHandler
{
	private final Connection2 connection;

	public ConnectionScriptHandler(Connection2 connection)
	{
		this.connection = connection;
	}

	public void attach(Connection3 session) throws DataException
	{
		RsbItem item = session.getItem("_connection");
		for (String name : connection.getPropertyNames())
		{
			if (!name.startsWith("_") && connection.getProperty(name) != null) item.putAttr(name, connection.getProperty(name));
		}
	}
}
