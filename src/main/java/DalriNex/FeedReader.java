package DalriNex;

import java.io.File;
import java.util.Vector;

/**
 * Reads the feed of an operation: its header (the output item) first, then each row the operation writes. A script
 * named by the operation is looked for first in the folder path (the caller's). With cacheMode MODE_READ the feed is
 * read from the file cacheFile instead, where it exists (CacheLoader's SQLite item cache; its meta item is the header).
 * The header is written into the output item (MODE_WRITE) or merged into it, keeping the output's other attributes
 * (MODE_MERGE); with skipHeader the output item is left as it is.
 */
class FeedReader extends ModeConstants implements QueryRunner
{
	static final int MODE_MERGE = 3;

	public int mode = MODE_NONE;
	public int cacheMode = MODE_NONE;
	public String cacheFile;
	public boolean skipHeader = false;
	private final String path;
	private final String operation;
	private final Context context;
	private final Vector items = new Vector();

	public FeedReader(String path, String operation)
	{
		this.path = path;
		this.operation = operation;
		this.context = null;
	}

	public FeedReader(Connection3 session, String path, String operation)
	{
		this(path, operation);
	}

	public FeedReader(Connection3 session, String path, Context context)
	{
		this.path = path;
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
		RsbItem header = skipHeader || mode == MODE_MERGE ? new RsbItem() : output;
		if (cacheMode == MODE_READ && new File(cacheFile).isFile())
		{
			// the meta item goes to the _meta item of a session of its own, the rows to this reader
			Connection3 cache = new Connection3(session.getFolder(), new RsbItem(), this, null);
			CacheLoader.load(new RssSession(cache, new ResultRowImpl(new RsbItem()), new ResultRowImpl(new RsbItem()),
				new ResultRowImpl(new RsbItem()), this), cacheFile, null);
			header = cache.getItem("_meta");
		}
		else if (operation != null)
			session.invoke(path != null && new File(path, operation).isFile() ? new File(path, operation).getPath() : operation, null, this, header, null);
		else
			session.invoke(context, null, this, header, null);
		if (!skipHeader && header != output)
			output.copyFrom(header, mode != MODE_MERGE);
	}

	public Vector getItems()
	{
		return items;
	}

	public int getItemCount()
	{
		return items.size();
	}

	public RsbItem getItem(int index)
	{
		return (RsbItem)items.elementAt(index);
	}
}
