package DalriNex;

/** Receives the log lines of a connection. */
interface LogCallback
{
	void log(String message);
}
