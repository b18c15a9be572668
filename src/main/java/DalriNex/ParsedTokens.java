package DalriNex;

import java.util.Vector;

/**
 * One node of a parsed script: a tag (a keyword, or an element inside rsb:info) with its attributes and child nodes,
 * or a run of template text (tagName null). The object that runs the node (its keyword class, or the Expression of a
 * text) is kept in handler.
 */
class ParsedTokens
{
	/** The qualified tag name, as rsb:check; null for template text and for the document. */
	String tagName;
	/** The source of the node: the whole element, or the template text. */
	String text = "";
	/** The text the node writes in place of itself when it runs (keywords write none). */
	String label = "";
	/** The attributes (ParsedEntry), in source order. */
	Vector entries = new Vector();
	/** The object that runs this node. */
	Object handler;
	/** The script the node was read from. */
	ScriptRunner source;
	/** The line (1-based) the node starts on, and its depth below the document. */
	int line;
	int level;

	private ParsedTokens parent;
	private final Vector children = new Vector();

	public ParsedTokens(ScriptRunner source, String tagName, int line)
	{
		this.source = source;
		this.tagName = tagName;
		this.line = line;
	}

	public ParsedTokens getParent()
	{
		return parent;
	}

	/** The child nodes that run in order. */
	public Vector getChildren()
	{
		return children;
	}

	/** The child elements (not the text) of this node. */
	public Vector getExtraEntries()
	{
		Vector elements = new Vector();
		for (int i = 0; i < children.size(); i++)
		{
			if (((ParsedTokens)children.elementAt(i)).tagName != null) elements.add(children.elementAt(i));
		}
		return elements;
	}

	public String getText()
	{
		return text;
	}

	public void add(ParsedTokens child)
	{
		child.parent = this;
		child.level = level + 1;
		children.add(child);
	}

	/** Takes a child out of the nodes that run in order; the child stays linked to this parent (as rsb:else). */
	public void detach(ParsedTokens child)
	{
		children.remove(child);
	}

	public void remove(ParsedTokens child)
	{
		children.remove(child);
		child.parent = null;
	}
}
