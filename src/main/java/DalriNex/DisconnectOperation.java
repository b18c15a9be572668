package DalriNex;

/** Closes the connection registered under the request's connection id. */
public class DisconnectOperation extends ConnectionManager implements Context
{
	public static final String NAME = "Disconnect";

	public DisconnectOperation()
	{
		super(false);
	}

	public String getDescription()
	{
		return "<rsb:info desc='Closes a connection to a MySQL server.'>" + XmlDescriptors.connectionIdInput("required='true'")
			+ "</rsb:info>";
	}

	public void execute(RequestContext ctx) throws DataException
	{
		removeConnection(ctx.getParam("connectionid"));
	}
}
