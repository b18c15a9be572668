/*
 * Runs the body of an rsb:else node. The constructor accepts the node only beneath a conditional,
 * check, call or authorization handler, and only with no attributes; otherwise it throws with the
 * node's location. execute pushes a new scope on the context, records the node's line and runs
 * each child's handler in order.
 */
package DalriNex;

import java.util.Enumeration;

public class ElseElement implements ScriptElement
{
	private ParsedTokens pnode;

	public ElseElement(ParsedTokens node) throws SourceLocationException  {
		pnode = node;
		// the parent must be one of the tags that accept rsb:else
		Validation.requireParent(pnode.getParent());
		if (!(pnode.getParent().handler instanceof ConditionalTag) &&
			!(pnode.getParent().handler instanceof CheckTag) &&
			!(pnode.getParent().handler instanceof RsbCallHandler) &&
			!(pnode.getParent().handler instanceof AuthorizationHandler)
			)
			throw new SourceLocationException("rsb:else", "rsb:else can not be used here.", pnode);

		// no other attributes allowed
		if (node.entries != null && node.entries.size() != 0)
			throw new SourceLocationException("rsb:else", "rsb:else should not have any attributes.", pnode);
	}

	public void execute(Connection3 acontext) throws DataException  {
		acontext.pushScope();
		acontext.setLine(pnode.line);
      
		Enumeration e1 = pnode.getChildren().elements();
		while (e1.hasMoreElements())  {
			ScriptElement n = (ScriptElement)((ParsedTokens)e1.nextElement()).handler;         
			// Children whose parsed node has no handler attached are skipped.
			if (n != null) {
				n.execute(acontext);
			}
		}
	}
}
