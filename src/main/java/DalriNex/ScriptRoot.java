package DalriNex;

import java.util.Vector;

/** rsb:script, and the whole of a parsed script: runs its nodes in order. */
class ScriptRoot implements ScriptElement
{
	private final ParsedTokens node;

	public ScriptRoot(ParsedTokens node)
	{
		this.node = node;
	}

	public void execute(Connection3 context) throws DataException
	{
		Vector children = node.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			Object handler = ((ParsedTokens)children.elementAt(i)).handler;
			if (handler instanceof ScriptElement) ((ScriptElement)handler).execute(context);
		}
	}

	/** What the rsb:info of the script declares, or null where it has none. */
	public OperationInfo getOperation()
	{
		return find(node);
	}

	private static OperationInfo find(ParsedTokens node)
	{
		if (node.handler instanceof InfoFunction) return ((InfoFunction)node.handler).getResult();
		for (int i = 0; i < node.getChildren().size(); i++)
		{
			OperationInfo info = find((ParsedTokens)node.getChildren().elementAt(i));
			if (info != null) return info;
		}
		return null;
	}
}
