package DalriNex;

public class TableInfo extends ResultHandlerBase implements ProfileSource, Context {

	
	public String getDescription() {
		return "";
	}
	
	public void run(RequestContext context) throws DataException {
		attach(context);
		checkConnectionId();

		context.runQuery(new ViewLister(true), response, this);
	}

	// ResultHandlerBase implementations
	protected void onOkPacket(SchemaRow row) throws DataException {

    statementContext.setValue("TableName", row.getValue("name"));

    statementContext.setValue("SchemaName", row.getValue("schema"));

		super.onOkPacket(row);
	}
}
