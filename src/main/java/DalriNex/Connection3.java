package DalriNex;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Stack;

/**
 * The session of the script engine for one request: its named items, the stack of running operations (frames) with
 * their inputs and outputs, the output stream and the operations it can call by name (built-ins, registered operations
 * and the scripts of the data folder).
 */
class Connection3
{
	private static final String INFO_FORMATS = ",infocon,wsdl,googlegadgetinfo,iqy,infoxml,phoneinfo,";

	BaseSessionState settings = new BaseSessionState();
	OutputStream outputStream;
	Stack pathStack = new Stack();

	private final File folder;
	private final Hashtable items = new Hashtable();
	private final Stack inputs = new Stack();
	private final Hashtable operations = new Hashtable();
	/** The writers of the scripts running, innermost last: where rsb:push writes. */
	private final Stack scriptWriters = new Stack();
	/** Objects of the host that operations reach by name, as "http.service". */
	private final Hashtable objects = new Hashtable();
	private QueryRunner writer;
	/** The service of the data folder, and its events. */
	final QuerySource application;
	final EventManager events;

	// The running script: the calls (rsb:call) it is in, their output and meta items, where it is, its imports
	Hashtable cache = new Hashtable();
	RequestConfig request = new RequestConfig();
	private final Stack requests = new Stack();
	private final Stack scopes = new Stack();
	private final Stack outputs = new Stack();
	private final Stack metas = new Stack();
	private final Importer importer = new Importer(this);
	private String keyword;
	private int line;
	private int level;
	private int variables;

	public Connection3(File folder, RsbItem input, QueryRunner writer, OutputStream outputStream)
	{
		this.folder = folder;
		this.writer = writer;
		this.outputStream = outputStream;
		pathStack.push(folder.getAbsolutePath());
		items.put(ProfileStore.DEFAULT_SUFFIX, new ProfileStore(this));
		inputs.push(input);
		application = new QuerySource(folder);
		events = application.events;
		operations.put("dataservices", ODataService.class);
		operations.put("rsbAuthenticateUser", AuthenticateUserFunction.class);
		operations.put("rsbListOperations", OperationLister.class);
		operations.put(ConnectOperation.NAME, ConnectOperation.class);
		operations.put(DisconnectOperation.NAME, DisconnectOperation.class);
		operations.put(SqlQueryOperation.QUERY_NAME, SqlQueryOperation.class);
		operations.put(StoredProcedureCommand2.CALL, StoredProcedureCommand2.class);
		operations.put(StoredProcedureParamsCommand.COMMAND_NAME, StoredProcedureParamsCommand.class);
		operations.put(ListStoredProcedures.NAME, ListStoredProcedures.class);
		operations.put(ListColumnsFunction.FUNCTION_NAME, ListColumnsFunction.class);
		operations.put(ViewLister.NAME, ViewLister.class);
		operations.put("ListDatabases", DatabaseLister.class);
		operations.put("TableInfo", TableInfo.class);
		operations.put("ProcedureMetaData", ProcedureMetaData.class);
		operations.put("ColumnsSchema", MySqlColumnsSchema.class);
		operations.put("rsbProfile", ProfileOperation.class);
		operations.put(ProfileOperation.PROFILE_OPERATION_NAME, ProfileOperation.class);
		operations.put("rsbProfileList", ProfileLister.class);
		operations.put("Execute", ExecuteCommand.class);
	}

	/** Writes an item to the output of the innermost running script (rsb:push). */
	public void pushToScript(RsbItem item) throws DataException
	{
		if (scriptWriters.isEmpty()) throw new DataException("rsb:push", "rsb:push can only be used in a script.");
		((QueryRunner)scriptWriters.peek()).execute(this, item);
	}

	public Object getObject(String name)
	{
		return objects.get(name);
	}

	public void setObject(String name, Object value)
	{
		objects.put(name, value);
	}

	public BaseSessionState getState()
	{
		return settings;
	}

	public File getFolder()
	{
		return folder;
	}

	// Items

	public RsbItem createItem()
	{
		return new RsbItem();
	}

	/** The item of this name; a new empty one where there is none. */
	public RsbItem getItem(String name)
	{
		RsbItem item = findItem(name);
		if (item == null)
		{
			item = createItem();
			items.put(StringListUtil.normalizeName(name), item);
		}
		return item;
	}

	/** The item of this name, or null; _input is the input of the running operation (in an rsb:call body, of the script the body is in). */
	public RsbItem findItem(String name)
	{
		if (StringListUtil.normalizeName(name).equals("_input")) return frame() == null ? getRequestInput() : frame().input;
		return (RsbItem)items.get(StringListUtil.normalizeName(name));
	}

	public Hashtable getItems()
	{
		return items;
	}

	/** A name for an item of the session that no other item has, from the given one. */
	public String newVariableName(String name)
	{
		return name + "_" + (++variables);
	}

	/** The current item: the input of the running operation. */
	public RsbItem getItem()
	{
		return getCurrentItem();
	}

	public RsbItem getCurrentItem()
	{
		return (RsbItem)inputs.peek();
	}

	/** The input item of the request: the one the session began with, whatever inputs were pushed since. */
	public RsbItem getRequestInput()
	{
		return (RsbItem)inputs.firstElement();
	}

	public RsbItem getParameters()
	{
		return getCurrentItem();
	}

	public void setItem(String name, RsbItem item)
	{
		items.put(StringListUtil.normalizeName(name), item);
	}

	public RsbItem getOrCreateItem(String name)
	{
		RsbItem item = getItem(name);
		if (item == null)
		{
			item = createItem();
			setItem(name, item);
		}
		return item;
	}

	public RsbItem getVariable(String name) throws DataException
	{
		return getItem(name);
	}

	public void pushInput(RsbItem item)
	{
		inputs.push(item);
	}

	public void popInput()
	{
		inputs.pop();
	}

	/** The value a name has in the session: an attribute of the current item, else the path of the script it names. */
	public Object getValue(String name)
	{
		String value = getCurrentItem().getAttrValue(name);
		if (value != null) return value;
		File script = resolveScript(name);
		return script == null ? null : script.getPath();
	}

	// The running operation

	private ScriptFrame frame()
	{
		return settings.frames.isEmpty() ? null : (ScriptFrame)settings.frames.peek();
	}

	public RsbItem getParameterRow()
	{
		return frame() == null ? null : frame().row;
	}

	public RsbItem getResultRow()
	{
		return frame() == null ? null : frame().result;
	}

	public RsbItem getOutputRow()
	{
		return frame() == null ? null : frame().output;
	}

	public QueryRunner getWriter()
	{
		return frame() == null || frame().writer == null ? writer : frame().writer;
	}

	/** The script file of the data folder (or a folder in it, as events/) that a name denotes, or null. */
	File resolveScript(String name)
	{
		if (name == null || !(name.endsWith(".rsd") || name.endsWith(".rsb"))) return null;
		File file = new File(name).isAbsolute() ? new File(name) : new File(folder, name);
		// else a path from the folder the program started in, as a provider connection with a relative Location names its scripts
		if (!file.isFile()) file = new File(name).getAbsoluteFile();
		return file.isFile() && file.getAbsoluteFile().toPath().normalize().startsWith(folder.getAbsoluteFile().toPath().normalize()) ? file : null;
	}

	// Calls

	/** Runs an operation by name: a built-in, a registered operation or a script of the data folder. */
	public void invoke(String operation, RsbItem input, QueryRunner output, RsbItem outputItem, RsbItem result) throws DataException
	{
		if (operation.indexOf('?') > 0)
		{
			// "op?name=value&...": the values are inputs of the call, beside those of its input item
			RsbItem in = RsbItem.cloneItem(input != null ? input : getCurrentItem(), true);
			java.util.Vector pairs = NameValuePair2.parse(operation.substring(operation.indexOf('?') + 1), '&');
			for (int i = 0; i < pairs.size(); i++)
			{
				NameValuePair2 pair = (NameValuePair2)pairs.elementAt(i);
				in.putAttr(StringListUtil.decode(pair.getName()), StringListUtil.decode(pair.getValue()));
			}
			invoke(operation.substring(0, operation.indexOf('?')), in, output, outputItem, result);
			return;
		}
		Class type = (Class)operations.get(operation);
		RsbItem in = input != null ? input : getCurrentItem();
		if (in.getAttrValue("@info") != null || INFO_FORMATS.contains("," + settings.format + ","))
		{
			// Asked for its info (@info, or a format such as wsdl): the operation answers with its rsb:info, it does not run.
			OperationInfo info = getOperationInfo(operation);
			run(operation, input, output, outputItem, result, request -> info.writeInfoResponse(this));
		}
		else if (type != null)
		{
			try
			{
				// the inputs as the operation's rsb:info declares them: checked, with their defaults
				in.appendFrom(getOperationInfo(operation).validateAndBuildItem(in, this), true);
				invoke((Context)type.getDeclaredConstructor().newInstance(), operation, in, output, outputItem, result);
			}
			catch (ReflectiveOperationException ex)
			{
				throw new DataException("rsb:call", "The operation " + operation + " could not be created: " + ExtensionException.describe(ex));
			}
		}
		else if (operation.equals("rsbGetInfo"))
		{
			run(operation, input, output, outputItem, result, this::writeInfo);
		}
		else if (operation.equals("fileListDir"))
		{
			run(operation, input, output, outputItem, result, this::writeFileList);
		}
		else if (resolveScript(operation) != null)
		{
			// a script called with an item runs on a copy of it: what its rsb:info adds stays out of the caller's item
			RsbItem own = input != null ? RsbItem.cloneItem(input, true) : in;
			ScriptRunner script = new ScriptRunner(resolveScript(operation).getPath());
			script.parse();
			run(operation, own, output, outputItem, result, request -> {
				// its inputs as its rsb:info declares them, checked, with their defaults: in its input, the current item
				own.appendFrom(getOperationInfo(operation).validateAndBuildItem(own, this), true);
				scriptWriters.push(getWriter());
				try
				{
					script.run(this);
				}
				finally
				{
					scriptWriters.pop();
				}
			});
		}
		else
		{
			throw new DataException("rsb:call", "The operation " + operation + " could not be found.");
		}
	}

	/** The operations registered by name (their classes). */
	public Hashtable getOperations()
	{
		return operations;
	}

	/** The info of an operation by name, read from its rsb:info once and kept in the session's operations. */
	public OperationInfo getOperationInfo(String operation) throws DataException
	{
		OperationInfo info = (OperationInfo)settings.operations.get(operation);
		if (info != null) return info;
		try
		{
			if (resolveScript(operation) != null)
			{
				// a script's rsb:info, as the script engine reads it
				ScriptRunner script = new ScriptRunner(resolveScript(operation).getPath());
				script.parse();
				info = script.document.getOperation();
			}
			else if (operations.get(operation) != null)
			{
				String text = ((Context)((Class)operations.get(operation)).getDeclaredConstructor().newInstance()).getDescription();
				if (!StringUtil.isEmpty(text))
				{
					info = new OperationInfo(operation);
					info.parseString(text);
				}
			}
		}
		catch (ReflectiveOperationException ex)
		{
			throw new DataException("rsb:info", "The info of " + operation + " could not be read: " + ExtensionException.describe(ex));
		}
		if (info == null)
		{
			info = new OperationInfo(operation);
			info.showGenericNotice = true;
		}
		settings.operations.put(operation, info);
		return info;
	}

	// The script that runs

	/** A statement of the script starts; enterScope names its keyword, setLine its line; endScope ends it. */
	public void pushScope()
	{
		keyword = null;
	}

	public void enterScope(String name)
	{
		keyword = name;
	}

	public void endScope()
	{
		keyword = null;
	}

	public void setLine(int line)
	{
		this.line = line;
	}

	/** Where the script is: its keyword and line, for a trace. */
	public String getLocation()
	{
		return (keyword == null ? "" : keyword + " ") + "line " + line;
	}

	/** An rsb:call starts (at the given depth of the script): the items its operation writes go to it. */
	public void pushScope(QueryRunner call)
	{
		scopes.push(call);
	}

	public void popScope()
	{
		scopes.pop();
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	/**
	 * The rsb:call that runs, as the writer of the operation it starts: an item reaches the call as the call stood, the
	 * calls and scripts begun since (a script the operation runs) set aside while its body runs, so that its rsb:push
	 * writes to the output of its own script; the body runs in the frame of its script, whose input is its _input (none:
	 * the script runs on the session's input).
	 */
	public QueryRunner currentCall()
	{
		QueryRunner call = (QueryRunner)scopes.peek();
		int calls = scopes.size(), writers = scriptWriters.size();
		ScriptFrame caller = frame();
		return (c, item) -> {
			java.util.List laterCalls = new java.util.ArrayList(scopes.subList(calls, scopes.size()));
			java.util.List laterWriters = new java.util.ArrayList(scriptWriters.subList(writers, scriptWriters.size()));
			scopes.setSize(calls);
			scriptWriters.setSize(writers);
			settings.frames.push(caller);
			try
			{
				call.execute(c, item);
			}
			finally
			{
				settings.frames.pop();
				scopes.addAll(laterCalls);
				scriptWriters.addAll(laterWriters);
			}
		};
	}

	/** Sends an item to the rsb:call that runs. */
	public void dispatchItem(RsbItem item) throws DataException
	{
		if (scopes.isEmpty()) throw new DataException("rsb:call", "An item was written outside rsb:call.");
		((QueryRunner)scopes.peek()).execute(this, item);
	}

	public void pushOutput(RsbItem item)
	{
		outputs.push(item);
	}

	public void popOutput()
	{
		outputs.pop();
	}

	public void pushMeta(RsbItem item)
	{
		metas.push(item);
	}

	public void popMeta()
	{
		metas.pop();
	}

	/** The meta item of the running rsb:call (its operation name, item index, separator). */
	public RsbItem currentMeta()
	{
		return metas.isEmpty() ? getItem("_meta") : (RsbItem)metas.peek();
	}

	/** The request settings (user, token, proxy) of an rsb:call, in force until it ends. */
	public void pushRequestConfig(RequestConfig config)
	{
		requests.push(request);
		request = config;
	}

	public void popRequestConfig(RequestConfig config)
	{
		if (request == config && !requests.isEmpty()) request = (RequestConfig)requests.pop();
	}

	public Importer getImporter()
	{
		return importer;
	}

	/** The row formatter of this name (for rsb:call format): html writes each item as an HTML table. */
	public Formatter findFormatter(String name) throws DataException
	{
		if (name.equalsIgnoreCase("html")) return new ItemTableFormatter();
		throw new DataException("format", "The formatter " + name + " could not be found.");
	}

	/** Writes an item to the trace of the session (standard error). */
	public void trace(RsbItem item)
	{
		System.err.println("rsb:trace " + getLocation() + ": " + item.getAttrMap());
	}

	// The output of the script

	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	public void setOutput(OutputStream output)
	{
		outputStream = output;
	}

	/** The script starts writing text: unless it set one, the response is HTML. */
	public void begin()
	{
		RsbItem headers = findItem("_httpheaders");
		if (headers != null && headers.getAttrValue("Content-Type") == null) headers.putAttr("Content-Type", "text/html; charset=utf-8");
	}

	public void write(String text) throws DataException
	{
		if (outputStream == null || text == null || text.length() == 0) return;
		try
		{
			outputStream.write(text.getBytes(StandardCharsets.UTF_8));
		}
		catch (java.io.IOException ex)
		{
			throw new DataException("rsb:script", "The output could not be written: " + ExtensionException.describe(ex));
		}
	}

	/** Runs an operation by name on a session of its own, in the background; its rows are not written anywhere. */
	public void invokeAsync(String operation, RsbItem input)
	{
		Connection3 session = new Connection3(folder, input != null ? input : RsbItem.cloneItem(getCurrentItem(), true), (c, item) -> { }, null);
		new Thread(() -> {
			try
			{
				session.invoke(operation, null, null, null, null);
			}
			catch (DataException ex) { }
		}).start();
	}

	public void invoke(Context context, RsbItem input, QueryRunner output, RsbItem outputItem, RsbItem result) throws DataException
	{
		invoke(context, null, input, output, outputItem, result);
	}

	private void invoke(Context context, String name, RsbItem input, QueryRunner output, RsbItem outputItem, RsbItem result) throws DataException
	{
		run(name, input, output, outputItem, result, request -> context.execute(request));
	}

	private interface Body
	{
		void run(RssSession request) throws DataException;
	}

	private void run(String name, RsbItem input, QueryRunner output, RsbItem outputItem, RsbItem result, Body body) throws DataException
	{
		ScriptFrame caller = frame();
		ScriptFrame frame = new ScriptFrame(caller == null ? name : caller.getFileName(), name);
		if (caller != null) frame.getInfo().databaseName = caller.getInfo().databaseName;
		frame.input = input != null ? input : getCurrentItem();
		frame.writer = output != null ? output : getWriter();
		frame.output = outputItem != null ? outputItem : new RsbItem();
		frame.result = result != null ? result : new RsbItem();
		settings.frames.push(frame);
		pushInput(frame.input);
		try
		{
			body.run(new RssSession(this));
		}
		finally
		{
			popInput();
			settings.frames.pop();
		}
	}

	/** Pushes the frame of a script run from the host, whose rsb:info names the data model. */
	public void enterScript(String fileName) throws DataException
	{
		ScriptFrame frame = new ScriptFrame(fileName, fileName);
		frame.input = getCurrentItem();
		frame.writer = writer;
		settings.frames.push(frame);
		if (resolveScript(fileName) != null) frame.getInfo().databaseName = getOperationInfo(fileName).title;
	}

	// Built-in operations

	/** rsbGetInfo: a row for each column and input that the rsb:info of the script named by input "name" declares. */
	private void writeInfo(RssSession request) throws DataException
	{
		String name = request.getParam("name");
		if (resolveScript(name) == null) throw new DataException("rsbGetInfo", "The script " + name + " could not be found.");
		OperationInfo info = getOperationInfo(name);
		info.setInfoType(OperationInfo.DATA);
		try
		{
			info.writeInfoResponse(this);
		}
		finally
		{
			info.setInfoType(OperationInfo.SUMMARY);
		}
	}

	/** fileListDir: one row for each script of the data folder. */
	private void writeFileList(RssSession request) throws DataException
	{
		String[] names = folder.list();
		if (names == null) return;
		java.util.Arrays.sort(names);
		for (int i = 0; i < names.length; i++)
		{
			if (resolveScript(names[i]) == null) continue;
			request.putValue("file:name", names[i]);
			request.nextRecord();
		}
	}
}
