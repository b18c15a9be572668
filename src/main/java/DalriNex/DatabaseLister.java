/*
 * Lists the databases on the current connection by running a show-databases query through
 * SqlQueryOperation, with this object as the handler for its replies. Each returned row's Database
 * value is copied into the statement's "name" attribute before the base class handles the row.
 */
package DalriNex;

public class DatabaseLister extends ResultHandlerBase implements ProfileSource, Context
{
	public String getDescription()
	{
		return "";
	}

	public void execute(RequestContext context) throws DataException
	{
		// attach must come first so that checkConnectionId and the response object refer to this
		// request.
		attach(context);
		checkConnectionId();
		response.setValue("query", "SHOW DATABASES");
		context.call(new SqlQueryOperation(true), response, this);
	}

	@Override
	protected void onOkPacket(SchemaRow params) throws DataException
	{
		// Rows that carry an "@isschema" value are skipped, so only data rows reach the base
		// handler.
		if (params.getValue("@isschema") == null)
		{
			statementContext.putAttr("name", params.getValue("Database"));
			super.onOkPacket(params);
		}
	}
}
