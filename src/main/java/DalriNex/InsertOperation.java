package DalriNex;

/** A parsed INSERT: the table it writes to. */
abstract class InsertOperation
{
	public String tableName;

	public InsertOperation(Parent p) throws Exception
	{
		p.expect("INTO");
		tableName = p.nextToken().text;
	}
}
