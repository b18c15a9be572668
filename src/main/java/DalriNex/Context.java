package DalriNex;

/** An operation of the engine: its rsb:info description, and its run over a request. */
interface Context
{
	String getDescription();
	void execute(RequestContext request) throws DataException;
}
