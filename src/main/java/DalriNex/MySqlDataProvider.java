package DalriNex;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Runs the scripts of a data folder for Connection2: a script session (Connection3 over the folder) whose input
 * item holds the call's inputs and whose rows go to the InfoCollector of the call. An info query (@info) reads
 * the script's rsb:info instead of running it. The handlers put their items into the session before each run.
 */
class MySqlDataProvider
{
	private final File folder;
	private final PoolManager pool;
	private Connection3 session;
	private RssSession context;
	private RsbItem input;
	private RsbItem meta;
	private InfoCollector collector;
	private ScriptHandler[] handlers = new ScriptHandler[0];

	public MySqlDataProvider()
	{
		this(null, null, null);
	}

	/** The provider of the scripts in folder (null: the current folder); libraryLocation names their libraries. */
	public MySqlDataProvider(File folder, String libraryLocation, PoolManager pool)
	{
		this.folder = folder != null ? folder.getAbsoluteFile() : new File(".").getAbsoluteFile();
		this.pool = pool != null ? pool : PoolManagers.getDefault();
		reset();
	}

	/** A new request context of its own over the folder, whose rows are not kept. */
	public RequestContext createContext()
	{
		Connection3 session = new Connection3(folder, new RsbItem(), (c, item) -> { }, null);
		return new RssSession(session, new ResultRowImpl(new RsbItem()), new ResultRowImpl(new RsbItem()), new ResultRowImpl(new RsbItem()), session.getWriter());
	}

	/** A new session with empty inputs. */
	public void reset()
	{
		input = new RsbItem();
		meta = new RsbItem();
		session = new Connection3(folder, input, (c, item) -> {
			if (collector != null) collector.execute(c, item);
		}, null);
		session.setItem("_meta", meta);
		// the statement operations the scripts of the folder run their SQL with
		session.getOperations().put("Execute", ExecuteCommand.class);
		session.getOperations().put("GetDeleted", DeletedRowsProcedure.class);
		// with items of its own, as createContext's: TableManager's statements (filter@client) read their rows into them
		context = new RssSession(session, new ResultRowImpl(new RsbItem()), new ResultRowImpl(new RsbItem()), new ResultRowImpl(new RsbItem()), session.getWriter())
		{
			@Override
			public void call(String operationId) throws DataException
			{
				attachHandlers();
				if (collector != null && collector.isInfoQuery())
				{
					ScriptRunner script = new ScriptRunner(operationId);
					script.parse();
					collector.collectInfo(script.document.getOperation(), StringUtil.baseName(operationId));
				}
				else super.call(operationId);
			}
		};
	}

	public RssSession getContext()
	{
		return context;
	}

	public PoolManager getPool()
	{
		return pool;
	}

	public void setInfoCollector(InfoCollector collector)
	{
		this.collector = collector;
	}

	public void setHandlers(ScriptHandler[] handlers)
	{
		this.handlers = handlers;
	}

	private void attachHandlers() throws DataException
	{
		for (ScriptHandler h : handlers) h.attach(session);
	}

	public void setInputs(Hashtable inputs) throws DataException
	{
		for (Enumeration e = inputs.keys(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			Object value = inputs.get(key);
			if (value != null) input.setAttrChecked(key, value.toString());
		}
	}

	public ResultRowImpl getInputRow()
	{
		return new ResultRowImpl(input);
	}

	public ResultRowImpl getMetaRow()
	{
		return new ResultRowImpl(meta);
	}

	/** Runs a script given as text (its info only, for an info query). */
	public void execute(ScriptRunner script) throws DataException
	{
		attachHandlers();
		if (collector != null && collector.isInfoQuery())
		{
			collector.collectInfo(script.document.getOperation(), script.name);
			return;
		}
		script.run(session);
	}
}
