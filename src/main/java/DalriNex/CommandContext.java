package DalriNex;

import java.util.concurrent.atomic.AtomicInteger;

/** A statement of a wire session: the provider connection, the parsed statement, and its cursor type (1: a query,
 * 4: a procedure call); the handle numbers the statements of the server. */
class CommandContext
{
	private static final AtomicInteger HANDLES = new AtomicInteger();

	private final int handle = HANDLES.incrementAndGet();
	private Connection2 connection;
	private int cursorType;
	private ColumnIndex statement;

	public void setConnection(Connection2 connection)
	{
		this.connection = connection;
	}

	public Connection2 getConnection()
	{
		return connection;
	}

	public void setCursorType(int cursorType)
	{
		this.cursorType = cursorType;
	}

	public int getCursorType()
	{
		return cursorType;
	}

	public void setStatement(ColumnIndex statement)
	{
		this.statement = statement;
	}

	public Object getHandle()
	{
		return handle;
	}
}
