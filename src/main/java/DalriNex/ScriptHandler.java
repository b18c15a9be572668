package DalriNex;

/** Gives a script run by Connection2 what it reads: attach puts its items into the script's session. */
interface ScriptHandler
{
	void attach(Connection3 session) throws DataException;
}
