package DalriNex;

/**
 * An operation that runs another operation of the same connection and writes each row it gets back reshaped: the
 * input of the inner operation is response (a copy of this operation's input), each row it writes comes to
 * onOkPacket, which fills statementContext (this operation's output row) and writes it.
 */
abstract class ResultHandlerBase implements ProfileSource
{
	protected RequestContext context;
	protected RsbItem statementContext;
	protected ResultRowImpl response;

	protected void attach(RequestContext context)
	{
		this.context = context;
		this.statementContext = context.getOutput();
		this.response = new ResultRowImpl(RsbItem.cloneItem(context.getSession().getCurrentItem(), true));
	}

	protected void checkConnectionId() throws DataException
	{
		if (StringUtil.isEmpty(context.getParam("connectionid")))
			throw new DataException("Connect", "The connection id is required.");
	}

	public void addRow(SchemaRow row) throws DataException
	{
		onOkPacket(row);
	}

	/** Writes the output row that a subclass has filled from row. */
	protected void onOkPacket(SchemaRow row) throws DataException
	{
		context.nextRecord();
	}
}
