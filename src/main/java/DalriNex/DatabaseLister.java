package DalriNex;

public class DatabaseLister extends ResultHandlerBase implements ProfileSource, Context
{
	public String getName()
	{
		return "";
	}

	public void listDatabases(RequestContext context) throws DataException
	{
		attach(context);
		checkConnectionId();
		response.setValue("query", "SHOW DATABASES");
		context.execute(new SqlQueryOperation(true), response, this);
	}

	@Override
	protected void onOkPacket(SchemaRow params) throws DataException
	{
		if (params.getValue("@isschema") == null)
		{
			statementContext.setAttribute("name", params.getValue("0"));
			super.onOkPacket(params);
		}
	}
}
