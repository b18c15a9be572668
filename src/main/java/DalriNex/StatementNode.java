package DalriNex;

/** A parsed DELETE: the table it removes rows from. */
class StatementNode
{
	public String tableName;

	public StatementNode(Parent p) throws Exception
	{
		p.expect("FROM");
		tableName = p.nextToken().text;
	}
}
