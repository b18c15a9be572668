package DalriNex;

import java.util.Vector;

/**
 * A keyword that runs its child nodes only when a test holds for an attribute (of the current item, or of the item
 * named by item), and else its rsb:else. The test "hasvalue" holds for a value that is not empty and not false.
 */
class ConditionalTag implements ScriptElement, StatementVisitor
{
	protected ParsedTokens tokens;
	protected ScriptElement elseNode;
	protected Expression attribute;
	protected Expression item;
	protected Expression select;
	protected String action;
	protected String test = "hasvalue";

	public void execute(Connection3 xc) throws DataException
	{
		xc.pushScope();
		xc.setLine(tokens.line);
		apply(xc);
	}

	public void apply(Connection3 xc) throws DataException
	{
		String name = attribute.evaluate(xc);
		String value;
		if (item == null)
		{
			value = Expression.lookup(xc, name);
		}
		else
		{
			RsbItem target = xc.findItem(item.evaluate(xc));
			value = target == null ? null : target.getAttrValue(name);
		}
		if (value != null && !value.equals("") && !value.equalsIgnoreCase("false"))
		{
			Vector children = tokens.getChildren();
			for (int i = 0; i < children.size(); i++)
			{
				ScriptElement node = (ScriptElement)((ParsedTokens)children.elementAt(i)).handler;
				if (node != null) node.execute(xc);
			}
		}
		else if (elseNode != null)
		{
			elseNode.execute(xc);
		}
	}

	/** Takes the rsb:else among the child nodes as the node to run when the test fails. */
	public void visit(ParsedTokens child) throws SourceLocationException
	{
		if (child.handler instanceof ElseElement)
		{
			if (elseNode != null) throw new SourceLocationException("rsb:else", "rsb:else can be used only once here.", child);
			tokens.detach(child);
			elseNode = (ElseElement)child.handler;
		}
	}
}
