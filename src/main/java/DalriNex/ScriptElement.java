package DalriNex;

/** A node of a script that runs on the session: a keyword, or template text. */
interface ScriptElement
{
	void execute(Connection3 context) throws DataException;
}
