package DalriNex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a script (.rsd/.rsb) and runs it on a session. A script is XML-like text: the rsb:* tags are keywords, each
 * run by its class (rsb:check CheckTag, rsb:else ElseElement, rsb:set XmlSetElement, rsb:import ImportElement,
 * rsb:continue ContinueTag, rsb:info InfoFunction, rsb:call RsbCallHandler, rsb:restrict AuthorizationHandler,
 * rsb:script ScriptRoot); all other text, other tags included, is a template written to the output with its [x]
 * references resolved. Inside rsb:info every element is part of the info.
 */
class ScriptRunner
{
	private static final Pattern ATTRIBUTE = Pattern.compile("\\s*([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
	private static final Pattern TAG_NAME = Pattern.compile("[A-Za-z_][\\w:.-]*");

	String path;
	String name;
	String content;
	/** The folder the script runs in, and where its operations are found (null: the session's). */
	String location;
	String operationSource;
	/** The line of the file the script text starts on, less one. */
	int firstLine = 0;
	/** The parsed script: its rsb:script root. */
	ScriptRoot document;

	public ScriptRunner(String path)
	{
		this.path = path;
		if (path != null)
		{
			name = new File(path).getName();
			location = new File(path).getAbsoluteFile().getParent();
		}
	}

	/** Takes the script from its text (content) rather than from its file, and parses it. */
	public ScriptRunner load(String path, String name, String content, String location, String operationSource) throws DataException
	{
		this.path = path;
		this.name = name;
		this.content = content;
		this.location = location != null ? location : path == null ? null : new File(path).getAbsoluteFile().getParent();
		this.operationSource = operationSource;
		parse();
		return this;
	}

	public void parse() throws DataException
	{
		if (content == null)
		{
			try
			{
				content = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
			}
			catch (IOException ex)
			{
				throw new DataException("rsb:script", "The script " + path + " could not be read: " + ExtensionException.describe(ex));
			}
		}
		ParsedTokens root = new ParsedTokens(this, null, 1);
		read(root);
		document = new ScriptRoot(root);
		root.handler = document;
		createHandlers(root, false);
	}

	/** Runs the script on the session; rsb:continue outside a loop ends it. */
	public void run(Connection3 context) throws DataException
	{
		if (document == null) parse();
		try
		{
			document.execute(context);
		}
		catch (ControlException ex)
		{
			// rsb:continue at the top, or rsb:restrict refusing the request: the script ends here.
		}
	}

	// Reading the text into nodes

	private void read(ParsedTokens root) throws SourceLocationException
	{
		HashMap starts = new HashMap();
		ParsedTokens current = root;
		int pos = 0;
		int infoDepth = 0;
		while (pos < content.length())
		{
			int lt = nextTag(pos, infoDepth > 0);
			if (lt > pos || lt < 0)
			{
				String text = content.substring(pos, lt < 0 ? content.length() : lt);
				if (infoDepth == 0 && !(text.trim().length() == 0 && text.indexOf('\n') >= 0))
				{
					ParsedTokens node = new ParsedTokens(this, null, lineAt(pos));
					node.text = text;
					current.add(node);
				}
				if (lt < 0) break;
			}
			if (content.startsWith("<!--", lt))
			{
				int end = content.indexOf("-->", lt);
				pos = end < 0 ? content.length() : end + 3;
				continue;
			}
			ParseState tag = readTag(lt, current);
			if (tag.done)
			{
				if (current == root || !current.tagName.equals(tag.name))
					throw new SourceLocationException(tag.name, "The end tag </" + tag.name + "> has no start tag"
						+ (current == root ? "." : "; " + current.tagName + " is not closed."), current == root ? null : current);
				current.text = content.substring((Integer)starts.get(current), tag.index);
				if (current.tagName.equals("rsb:info") || infoDepth > 1) infoDepth--;
				current = current.getParent();
			}
			else
			{
				ParsedTokens node = new ParsedTokens(this, tag.name, lineAt(lt));
				node.text = tag.text;
				readAttributes(node, tag);
				current.add(node);
				if (!tag.selfClosing)
				{
					starts.put(node, lt);
					current = node;
					if (infoDepth > 0 || tag.name.equals("rsb:info")) infoDepth++;
				}
			}
			pos = tag.index;
		}
		if (current != root) throw new SourceLocationException(current.tagName, "The tag " + current.tagName + " is not closed.", current);
	}

	/** The start of the next tag to read: an rsb: keyword, a comment, or inside rsb:info any element; -1 for none. */
	private int nextTag(int from, boolean inInfo)
	{
		for (int lt = content.indexOf('<', from); lt >= 0; lt = content.indexOf('<', lt + 1))
		{
			if (content.startsWith("<rsb:", lt) || content.startsWith("</rsb:", lt) || content.startsWith("<!--", lt)) return lt;
			if (inInfo && lt + 1 < content.length() && (Character.isLetter(content.charAt(lt + 1)) || content.charAt(lt + 1) == '/')) return lt;
		}
		return -1;
	}

	/** Reads the tag at lt: its name, whether it ends an element (done) or closes itself, its text and end (index). */
	private ParseState readTag(int lt, ParsedTokens current) throws SourceLocationException
	{
		ParseState tag = new ParseState();
		tag.done = content.charAt(lt + 1) == '/';
		Matcher m = TAG_NAME.matcher(content);
		int nameStart = lt + (tag.done ? 2 : 1);
		if (!m.find(nameStart) || m.start() != nameStart)
			throw new SourceLocationException("rsb:syntax", "A tag has no name at line " + lineAt(lt) + ".", current);
		tag.name = m.group();
		int colon = tag.name.indexOf(':');
		tag.prefix = colon < 0 ? "" : tag.name.substring(0, colon);
		char quote = 0;
		for (int i = m.end(); i < content.length(); i++)
		{
			char ch = content.charAt(i);
			if (quote != 0)
			{
				if (ch == quote) quote = 0;
			}
			else if (ch == '"' || ch == '\'') quote = ch;
			else if (ch == '<') break;
			else if (ch == '>')
			{
				tag.index = i + 1;
				tag.selfClosing = content.charAt(i - 1) == '/';
				tag.text = content.substring(lt, tag.index);
				return tag;
			}
		}
		ParsedTokens node = new ParsedTokens(this, tag.name, lineAt(lt));
		throw new SourceLocationException(tag.name, "The tag " + tag.name + " is not closed.", node);
	}

	private void readAttributes(ParsedTokens node, ParseState tag) throws SourceLocationException
	{
		String attrs = tag.text.substring(tag.name.length() + 1, tag.text.length() - (tag.selfClosing ? 2 : 1));
		Matcher m = ATTRIBUTE.matcher(attrs);
		int pos = 0;
		while (m.find() && m.start() == pos)
		{
			if (!m.group(1).startsWith("xmlns"))
				node.entries.add(new ParsedEntry(m.group(1), decode(m.group(2) != null ? m.group(2) : m.group(3))));
			pos = m.end();
		}
		if (attrs.substring(pos).trim().length() > 0)
			throw new SourceLocationException(tag.name, "The attributes of " + tag.name + " cannot be read: " + attrs.substring(pos).trim(), node);
	}

	private static String decode(String value)
	{
		return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	private int lineAt(int offset)
	{
		int line = 1;
		for (int i = content.indexOf('\n'); i >= 0 && i < offset; i = content.indexOf('\n', i + 1)) line++;
		return line;
	}

	// The objects that run the nodes

	private void createHandlers(ParsedTokens node, boolean inInfo) throws SourceLocationException
	{
		Vector children = new Vector(node.getChildren());
		for (int i = 0; i < children.size(); i++)
		{
			ParsedTokens child = (ParsedTokens)children.elementAt(i);
			if (child.tagName == null)
			{
				child.handler = new Expression(child.text, child);
			}
			else if (inInfo)
			{
				child.handler = new InfoPart(child);
				createHandlers(child, true);
			}
			else if (child.tagName.equals("rsb:info"))
			{
				createHandlers(child, true);
				child.handler = new InfoFunction(child);
			}
			else
			{
				child.handler = createKeyword(child);
				createHandlers(child, false);
			}
			if (node.handler instanceof StatementVisitor) ((StatementVisitor)node.handler).visit(child);
		}
	}

	private static Object createKeyword(ParsedTokens tokens) throws SourceLocationException
	{
		switch (tokens.tagName)
		{
			case "rsb:script": return new ScriptRoot(tokens);
			case "rsb:check": return new CheckTag(tokens);
			case "rsb:else": return new ElseElement(tokens);
			case "rsb:set": return new XmlSetElement(tokens);
			case "rsb:import": return new ImportElement(tokens);
			case "rsb:continue": return new ContinueTag(tokens);
			case "rsb:push": return new PushTag(tokens);
			case "rsb:call": return new RsbCallHandler(tokens);
			case "rsb:restrict": return new AuthorizationHandler(tokens);
			default: throw new SourceLocationException(tokens.tagName, "Unknown keyword " + tokens.tagName + ".", tokens);
		}
	}
}
