package DalriNex;

/** An operation that rsb:call runs by name: its rows go to the rsb:call that runs it. */
class Operation
{
	private final String name;

	public Operation(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** Runs the operation on the current item of the session; async runs it in the background, its rows unread. */
	public void run(Connection3 session, boolean async) throws DataException
	{
		if (async) session.invokeAsync(name, session.getCurrentItem());
		else session.invoke(name, session.getCurrentItem(), session.currentCall(), null, null);
	}
}
