package DalriNex;

public class TableInfo extends ResultHandlerBase implements ProfileSource, Context {

	
	public String getDescription() {
		return "";
	}
	
	public void execute(RequestContext context) throws DataException {
		// The context is attached and the connection id checked before any rows arrive.
		attach(context);
		checkConnectionId();

		context.call(new ViewLister(true), response, this);
	}

	// ResultHandlerBase implementations
	protected void onOkPacket(SchemaRow row) throws DataException {

    // Table and schema names are stored in statementContext before the base handler sees the row.
    statementContext.putAttr("TableName", row.getValue("name"));

    statementContext.putAttr("SchemaName", row.getValue("schema"));

		super.onOkPacket(row);
	}
}
