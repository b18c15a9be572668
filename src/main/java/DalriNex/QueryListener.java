package DalriNex;

import java.util.ArrayList;
import java.util.List;

/** Keeps the log lines of the connection it is attached to. */
class QueryListener implements LogCallback
{
	public final List<String> messages = new ArrayList<String>();

	public void attach(Connection2 connection)
	{
		connection.setLogCallback(this);
	}

	public void log(String message)
	{
		messages.add(message);
	}
}
