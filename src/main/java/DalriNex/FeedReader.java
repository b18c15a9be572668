package DalriNex;

import java.util.Vector;

/** Runs an operation for its results: the output item first, then each row the operation writes. */
class FeedReader implements QueryRunner
{
	static final int MODE_WRITE = 1;

	public int mode = 0;
	public boolean skipHeader = false;
	private final String operation;
	private final Context context;
	private final Vector items = new Vector();

	public FeedReader(Connection3 session, String path, String operation)
	{
		this.operation = operation;
		this.context = null;
	}

	public FeedReader(Connection3 session, String path, Context context)
	{
		this.operation = null;
		this.context = context;
	}

	public void execute(Connection3 c, RsbItem item) throws DataException
	{
		items.add(RsbItem.cloneItem(item, true));
	}

	public void fetch(Connection3 session) throws DataException
	{
		fetchInto(session, new RsbItem());
	}

	public void fetchInto(Connection3 session, RsbItem output) throws DataException
	{
		items.clear();
		items.add(output);
		if (operation != null) session.invoke(operation, null, this, output, null);
		else session.invoke(context, null, this, output, null);
	}

	public Vector getItems()
	{
		return items;
	}
}
