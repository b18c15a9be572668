package DalriNex;

/** A parsed UPDATE: the table it writes to. */
abstract class BaseElement
{
	public String tableName;

	public BaseElement(Parent p) throws Exception
	{
		tableName = p.nextToken().text;
	}
}
