package DalriNex;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The session of the script engine for one request: its named items, the stack of running operations (frames) with
 * their inputs and outputs, the output stream and the operations it can call by name (built-ins, registered operations
 * and the scripts of the data folder).
 */
class Connection3
{
	private static final Pattern INFO_BLOCK = Pattern.compile("<rsb:info\\b(?:[^>]*/>|.*?</rsb:info>)", Pattern.DOTALL);

	BaseSessionState settings = new BaseSessionState();
	OutputStream outputStream;
	Stack pathStack = new Stack();

	private final File folder;
	private final Hashtable items = new Hashtable();
	private final Stack inputs = new Stack();
	private final Hashtable operations = new Hashtable();
	private QueryRunner writer;

	public Connection3(File folder, RsbItem input, QueryRunner writer, OutputStream outputStream)
	{
		this.folder = folder;
		this.writer = writer;
		this.outputStream = outputStream;
		pathStack.push(folder.getAbsolutePath());
		items.put("_input", input);
		inputs.push(input);
		operations.put("dataservices", ODataService.class);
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

	public RsbItem getItem(String name)
	{
		return (RsbItem)items.get(name);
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

	public RsbItem getParameters()
	{
		return getCurrentItem();
	}

	public void setItem(String name, RsbItem item)
	{
		items.put(name, item);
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

	/** The script file of the data folder that a name denotes, or null. */
	File resolveScript(String name)
	{
		if (name == null || !(name.endsWith(".rsd") || name.endsWith(".rsb"))) return null;
		File file = new File(name).isAbsolute() ? new File(name) : new File(folder, name);
		return file.isFile() && file.getParentFile().equals(folder) ? file : null;
	}

	// Calls

	/** Runs an operation by name: a built-in, a registered operation or a script of the data folder. */
	public void invoke(String operation, RsbItem input, QueryRunner output, RsbItem outputItem, RsbItem result) throws DataException
	{
		Class type = (Class)operations.get(operation);
		if (type != null)
		{
			try
			{
				invoke((Context)type.getDeclaredConstructor().newInstance(), operation, input, output, outputItem, result);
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
		else
		{
			throw new DataException("rsb:call", "The operation " + operation + " could not be found.");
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
		File script = resolveScript(fileName);
		if (script != null)
		{
			Element info = readInfo(script);
			if (info != null) frame.getInfo().databaseName = info.getAttribute("database");
		}
	}

	// Built-in operations

	/** rsbGetInfo: one row for each column and input that the rsb:info of the script named by input "name" declares. */
	private void writeInfo(RssSession request) throws DataException
	{
		String name = request.getParam("name");
		File script = resolveScript(name);
		if (script == null) throw new DataException("rsbGetInfo", "The script " + name + " could not be found.");
		Element info = readInfo(script);
		if (info == null) return;
		NodeList children = info.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (!(child instanceof Element)) continue;
			NamedNodeMap attributes = child.getAttributes();
			request.putValue("info:title", info.getAttribute("title"));
			request.putValue("info:database", info.getAttribute("database"));
			request.putValue("info:kind", child.getNodeName());
			for (int j = 0; j < attributes.getLength(); j++)
			{
				Node attribute = attributes.item(j);
				String key = attribute.getNodeName();
				if (key.equals("xs:type")) key = "datatype";
				else if (key.equals("key")) key = "iskey";
				else if (key.equals("desc")) key = "description";
				request.putValue("info:" + key, attribute.getNodeValue());
			}
			request.nextRecord();
		}
	}

	/** The rsb:info element of a script, or null where it has none. */
	private Element readInfo(File script) throws DataException
	{
		try
		{
			Matcher m = INFO_BLOCK.matcher(new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
			if (!m.find()) return null;
			String xml = "<root xmlns:rsb='urn:rsb' xmlns:xs='urn:xs'>" + m.group() + "</root>";
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
			return (Element)root.getElementsByTagName("rsb:info").item(0);
		}
		catch (Exception ex)
		{
			throw new DataException("rsb:info", "The rsb:info of " + script.getName() + " could not be read: " + ExtensionException.describe(ex));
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
