package DalriNex;

/** A keyword that takes some of its child keywords for itself (as rsb:check takes its rsb:else). */
interface StatementVisitor
{
	void visit(ParsedTokens tokens) throws SourceLocationException;
}
