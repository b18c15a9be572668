package DalriNex;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Reads an XML-like document, as the rsb:info blocks of the scripts, and reports its parts to an InfoSource as events.
 * Attribute values may be quoted with ' or " or, as in rsb:info, not quoted at all (name=value). While a start event
 * runs, the attributes of the element can be read from the reader (getAttribute..., tokens).
 */
class InfoFileReader
{
	/** The line (1-based) the reader is at. */
	int line = 1;
	/** The attributes of the element whose start is reported. */
	ParsedTokens tokens;

	private final InfoSource source;
	private final Object lock;
	private final Hashtable config = new Hashtable();
	private final Hashtable namespaces = new Hashtable();
	private final Stack open = new Stack();
	private final Vector names = new Vector();
	private final Vector values = new Vector();
	private boolean validating = false;
	private String text = "";
	private int pos = 0;
	private int lineStart = 0;

	/** A reader that reports to source; lock is held while a document is read. */
	public InfoFileReader(InfoSource source, Object lock)
	{
		this.source = source;
		this.lock = lock;
	}

	/** Forgets the state of the last document. */
	public void reset()
	{
		line = 1;
		tokens = null;
		namespaces.clear();
		open.clear();
		names.clear();
		values.clear();
		text = "";
		pos = 0;
		lineStart = 0;
	}

	/** Takes a setting as "name=value": CacheContent (true/false) keeps the document read or not. */
	public void setConfig(String setting)
	{
		int eq = setting.indexOf('=');
		if (eq > 0) config.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
	}

	/** When validating, an end tag that does not close the open element, or an element left open, is an error. */
	public void setValidating(boolean value)
	{
		validating = value;
	}

	public int getColumn()
	{
		return pos - lineStart + 1;
	}

	public int getAttributeCount()
	{
		return names.size();
	}

	public String getAttributeName(int index)
	{
		return (String)names.elementAt(index);
	}

	public String getAttributeValue(int index)
	{
		return (String)values.elementAt(index);
	}

	public void parseFile(String path) throws DataException
	{
		parse(StringUtil.readFile(path));
	}

	/** Reads a document and reports its parts. */
	public void parse(String document) throws DataException
	{
		synchronized (lock)
		{
			reset();
			text = document == null ? "" : document;
			while (pos < text.length())
			{
				if (text.charAt(pos) != '<') readText();
				else if (text.startsWith("<!--", pos)) source.onComment(readUntil(pos + 4, "-->"));
				else if (text.startsWith("<![CDATA[", pos)) source.onCData(readUntil(pos + 9, "]]>"));
				else if (text.startsWith("<!", pos)) source.onDocType(readUntil(pos + 2, ">").trim());
				else if (text.startsWith("<?", pos)) readDirective();
				else if (text.startsWith("</", pos)) readEndTag();
				else readStartTag();
			}
			if (validating && !open.isEmpty()) fail("The element " + open.peek() + " is not closed.");
			// Without CacheContent the document is not kept once it is read.
			if ("false".equalsIgnoreCase((String)config.get("cachecontent"))) text = "";
		}
	}

	private void readText()
	{
		int end = text.indexOf('<', pos);
		if (end < 0) end = text.length();
		String s = text.substring(pos, end);
		advance(end);
		if (s.trim().length() == 0) source.onWhitespace(s);
		else source.onText(decode(s));
	}

	/** The text from start to the terminator; the reader moves past the terminator. */
	private String readUntil(int start, String terminator) throws DataException
	{
		int end = text.indexOf(terminator, start);
		if (end < 0) fail("The document ends before " + terminator + ".");
		String s = text.substring(start, end);
		advance(end + terminator.length());
		return s;
	}

	private void readDirective() throws DataException
	{
		String[] parts = readUntil(pos + 2, "?>").trim().split("\\s+", 2);
		source.onDirective(parts[0], parts.length > 1 ? parts[1].split("\\s+") : new String[0]);
	}

	private void readEndTag() throws DataException
	{
		String name = readUntil(pos + 2, ">").trim();
		if (open.isEmpty() || !open.peek().equals(name))
		{
			String message = "The end tag " + name + " does not close an open element at (" + line + "," + getColumn() + ").";
			if (validating) fail(message);
			source.onLog(1, message);
			if (!open.contains(name)) return;
			while (!open.peek().equals(name)) endElement((String)open.pop(), false);
		}
		endElement((String)open.pop(), false);
	}

	private void readStartTag() throws DataException
	{
		int start = ++pos;
		while (pos < text.length() && !isSpace(text.charAt(pos)) && text.charAt(pos) != '>' && !text.startsWith("/>", pos)) pos++;
		String name = text.substring(start, pos);
		if (name.length() == 0) fail("An element has no name at (" + line + "," + getColumn() + ").");
		names.clear();
		values.clear();
		tokens = new ParsedTokens(null, name, line);
		boolean empty = false;
		while (true)
		{
			skipSpace();
			if (pos >= text.length()) fail("The document ends inside the element " + name + ".");
			if (text.startsWith("/>", pos))
			{
				empty = true;
				advance(pos + 2);
				break;
			}
			if (text.charAt(pos) == '>')
			{
				advance(pos + 1);
				break;
			}
			readAttribute();
		}
		source.onStartElement(uriOf(name), localName(name), name, empty);
		if (empty) endElement(name, true);
		else open.push(name);
	}

	private void readAttribute()
	{
		int start = pos;
		while (pos < text.length() && "=>".indexOf(text.charAt(pos)) < 0 && !isSpace(text.charAt(pos)) && !text.startsWith("/>", pos)) pos++;
		String name = text.substring(start, pos);
		String value = "";
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == '=')
		{
			pos++;
			skipSpace();
			char quote = pos < text.length() ? text.charAt(pos) : ' ';
			if (quote == '\'' || quote == '"')
			{
				int end = text.indexOf(quote, pos + 1);
				if (end < 0) end = text.length();
				value = text.substring(pos + 1, end);
				advance(Math.min(end + 1, text.length()));
			}
			else
			{
				// An unquoted value runs to a space or the end of the tag.
				start = pos;
				while (pos < text.length() && !isSpace(text.charAt(pos)) && text.charAt(pos) != '>' && !text.startsWith("/>", pos)) pos++;
				value = text.substring(start, pos);
			}
			value = decode(value);
		}
		if (name.length() == 0)
		{
			pos++;
			return;
		}
		if (name.equals("xmlns") || name.startsWith("xmlns:"))
		{
			String prefix = name.equals("xmlns") ? "" : name.substring(6);
			namespaces.put(prefix, value);
			source.onNamespace(value, prefix);
			return;
		}
		names.add(name);
		values.add(value);
		tokens.entries.add(new ParsedEntry(name, value));
		source.onAttribute(name, value);
	}

	private void endElement(String name, boolean empty)
	{
		source.onEndElement(uriOf(name), localName(name), name, empty);
	}

	private String uriOf(String name)
	{
		int colon = name.indexOf(':');
		String uri = (String)namespaces.get(colon < 0 ? "" : name.substring(0, colon));
		return uri == null ? "" : uri;
	}

	private static String localName(String name)
	{
		return name.substring(name.indexOf(':') + 1);
	}

	/** The text with its character and entity references replaced; an unknown entity is reported and kept. */
	private String decode(String s)
	{
		if (s.indexOf('&') < 0) return s;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length())
		{
			int amp = s.indexOf('&', i);
			int semi = amp < 0 ? -1 : s.indexOf(';', amp);
			if (semi < 0)
			{
				sb.append(s.substring(i));
				break;
			}
			sb.append(s, i, amp);
			String entity = s.substring(amp + 1, semi);
			String value = entity.equals("amp") ? "&" : entity.equals("lt") ? "<" : entity.equals("gt") ? ">"
				: entity.equals("quot") ? "\"" : entity.equals("apos") ? "'" : null;
			try
			{
				if (entity.startsWith("#x")) value = String.valueOf((char)Integer.parseInt(entity.substring(2), 16));
				else if (entity.startsWith("#")) value = String.valueOf((char)Integer.parseInt(entity.substring(1)));
			}
			catch (NumberFormatException ex)
			{
			}
			if (value == null)
			{
				source.onEntity(entity);
				value = "&" + entity + ";";
			}
			sb.append(value);
			i = semi + 1;
		}
		return sb.toString();
	}

	private void skipSpace()
	{
		int end = pos;
		while (end < text.length() && isSpace(text.charAt(end))) end++;
		advance(end);
	}

	private static boolean isSpace(char c)
	{
		return c == ' ' || c == '\t' || c == '\r' || c == '\n';
	}

	/** Moves the reader to end, counting the lines it passes. */
	private void advance(int end)
	{
		for (int i = pos; i < end; i++)
		{
			if (text.charAt(i) == '\n')
			{
				line++;
				lineStart = i + 1;
			}
		}
		pos = end;
	}

	private void fail(String message) throws DataException
	{
		throw new DataException("rsb:info", message);
	}
}
