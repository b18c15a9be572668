package DalriNex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * A streaming XML writer: elements with prefixes and namespaces (declared where first used), attributes, escaped
 * text, one element per line with the given indent. It writes to the output stream it is given, else to a buffer
 * (getOutputData). With an encoding it starts with the XML declaration. Unless validating, closing an element that is
 * not the open one is told to the host as a warning (event 2) and closes up to it.
 */
class MarkupEngine
{
	/** While true, the settings may change even after writing started. */
	boolean configuring = false;

	private final EventSink host;
	private boolean validating = false;
	private String lineBreak = "\n";
	private String indent = "";
	private String encoding = "";
	private OutputStream out;
	private ByteArrayOutputStream buffer;
	private boolean started;
	private boolean startOpen;
	private boolean hasChildren;
	private final Stack open = new Stack();
	private final Stack scopes = new Stack();
	private HashMap prefixes = new HashMap();
	private final ArrayList pending = new ArrayList();

	public MarkupEngine(EventSink host, EventSink listener)
	{
		this.host = listener != null ? listener : host;
		reset();
	}

	private void checkSetting()
	{
		if (started && !configuring) throw new ExtensionException(101, "The writer settings cannot change once writing started.");
	}

	public void setValidating(boolean value) { validating = value; }
	public String getLineBreak() { return lineBreak; }
	public void setLineBreak(String value) { checkSetting(); lineBreak = value == null ? "" : value; }
	public String getIndent() { return indent; }
	public void setIndent(String value) { checkSetting(); indent = value == null ? "" : value; }
	public String getEncoding() { return encoding; }
	public void setEncoding(String value) { checkSetting(); encoding = value == null ? "" : value; }

	public void setOutputStream(OutputStream stream)
	{
		checkSetting();
		out = stream;
	}

	public byte[] getOutputData()
	{
		return buffer.toByteArray();
	}

	private void write(String text)
	{
		try
		{
			if (!started && encoding.length() > 0) (out != null ? out : buffer).write(("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>" + lineBreak).getBytes(encoding));
			started = true;
			(out != null ? out : buffer).write(text.getBytes(encoding.length() > 0 ? Charset.forName(encoding) : Charset.forName("UTF-8")));
		}
		catch (IOException ex)
		{
			throw new ExtensionException(ex);
		}
	}

	private static String escape(String text, boolean attribute)
	{
		String s = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return attribute ? s.replace("\"", "&quot;") : s;
	}

	private void closeStart()
	{
		if (startOpen) write(">");
		startOpen = false;
	}

	private void newLine(int depth)
	{
		if (!started || lineBreak.length() == 0 && indent.length() == 0) return;
		StringBuilder sb = new StringBuilder(lineBreak);
		for (int i = 0; i < depth; i++) sb.append(indent);
		write(sb.toString());
	}

	/** Registers a namespace to declare on the next element. */
	public void addNamespace(String namespace, String prefix)
	{
		pending.add(new String[] { prefix == null ? "" : prefix, namespace });
	}

	public String lookupPrefix(String namespace)
	{
		for (Object key : prefixes.keySet()) if (namespace.equals(prefixes.get(key))) return (String)key;
		return null;
	}

	/** Declares on the open element a namespace registered with addNamespace. */
	public void declareNamespace(String namespace)
	{
		for (int i = 0; i < pending.size(); i++)
		{
			String[] ns = (String[])pending.get(i);
			if (ns[1].equals(namespace)) declare(ns[0], ns[1]);
		}
	}

	private void declare(String prefix, String namespace)
	{
		if (!startOpen) throw new ExtensionException(102, "A namespace can be declared only on an element being started.");
		if (namespace.equals(prefixes.get(prefix))) return;
		prefixes.put(prefix, namespace);
		write(" xmlns" + (prefix.length() == 0 ? "" : ":" + prefix) + "=\"" + escape(namespace, true) + "\"");
	}

	public void startElement(String prefix, String name, String namespace)
	{
		closeStart();
		if (!open.isEmpty()) hasChildren = true;
		newLine(open.size());
		String qname = StringUtil.isEmpty(prefix) ? name : prefix + ":" + name;
		write("<" + qname);
		startOpen = true;
		scopes.push(prefixes);
		prefixes = new HashMap(prefixes);
		open.push(qname);
		hasChildren = false;
		for (int i = 0; i < pending.size(); i++) declare(((String[])pending.get(i))[0], ((String[])pending.get(i))[1]);
		pending.clear();
		if (!StringUtil.isEmpty(namespace)) declare(prefix == null ? "" : prefix, namespace);
	}

	public void openElement(String name)
	{
		startElement(null, name, null);
	}

	/** An attribute of the element being started: name may be prefix:name, declared with namespace where needed. */
	public void writeAttribute(String name, String namespace, String value)
	{
		if (!startOpen) throw new ExtensionException(103, "The attribute " + name + " is not inside a start tag.");
		int colon = name.indexOf(':');
		if (colon > 0 && !StringUtil.isEmpty(namespace)) declare(name.substring(0, colon), namespace);
		write(" " + name + "=\"" + escape(value == null ? "" : value, true) + "\"");
	}

	public void writeText(String value)
	{
		writeValue(value, true, false);
	}

	public void writeValue(String value, boolean escape, boolean newLine)
	{
		closeStart();
		write(escape ? escape(value, false) : value);
		if (newLine) write(lineBreak);
	}

	public void endElement()
	{
		if (open.isEmpty()) throw new ExtensionException(104, "There is no element to end.");
		String qname = (String)open.pop();
		if (startOpen) write("/>");
		else
		{
			if (hasChildren) newLine(open.size());
			write("</" + qname + ">");
		}
		startOpen = false;
		hasChildren = true;
		prefixes = (HashMap)scopes.pop();
	}

	/** Ends the open elements up to and including the one of this name. */
	public void closeElement(String name)
	{
		if (!open.contains(name)) throw new ExtensionException(105, "The element " + name + " is not open.");
		while (!open.peek().equals(name))
		{
			if (validating) throw new ExtensionException(106, "The element " + open.peek() + " must end before " + name + ".");
			if (host != null) host.onEvent(2, "The element " + open.peek() + " was ended to end " + name + ".");
			endElement();
		}
		endElement();
	}

	public void flush()
	{
		closeStart();
		try
		{
			if (out != null) out.flush();
		}
		catch (IOException ex)
		{
			throw new ExtensionException(ex);
		}
	}

	/** Ends every open element and flushes. */
	public void close()
	{
		while (!open.isEmpty()) endElement();
		flush();
	}

	public void reset()
	{
		buffer = new ByteArrayOutputStream();
		open.clear();
		scopes.clear();
		prefixes = new HashMap();
		pending.clear();
		started = false;
		startOpen = false;
		hasChildren = false;
	}
}
