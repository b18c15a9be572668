package DalriNex;

import java.util.UUID;

/** Opens a connection to a MySQL server from the request's parameters and registers it under a connection id. */
public class ConnectOperation extends ConnectionManager implements Context
{
	public static final String NAME = "Connect";

	public ConnectOperation()
	{
		super(false);
	}

	public String getDescription()
	{
		return "<rsb:info desc='Opens a connection to a MySQL server.'>" + XmlDescriptors.CONNECTION_INPUTS
			+ XmlDescriptors.databaseInput("required='false'") + XmlDescriptors.connectionIdInput("required='false'")
			+ XmlDescriptors.CONNECTIONID_OUTPUT + "</rsb:info>";
	}

	public void execute(RequestContext ctx) throws DataException
	{
		String connectionId = ctx.getParam("connectionid");
		if (StringUtil.isEmpty(connectionId))
			connectionId = UUID.randomUUID().toString();
		addConnection(ctx, connectionId);
		ctx.putValue("connectionId", connectionId);
		ctx.nextRecord();
	}
}
