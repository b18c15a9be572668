package DalriNex;

import java.io.PrintStream;

/**
 * A trace of the MySQL client: lines "[source] message" of a level up to the verbosity go to a stream.
 */
class TraceLogger
{
	private final PrintStream out;
	private final int level;

	TraceLogger(PrintStream out, int level)
	{
		this.out = out;
		this.level = level;
	}

	public int getLevel()
	{
		return level;
	}

	public void log(int messageLevel, String source, String message)
	{
		if (messageLevel <= level)
			out.println("[" + source + "] " + message);
	}

	public void logInt(int messageLevel, String source, String label, int value)
	{
		log(messageLevel, source, label + value);
	}

	public void logString(int messageLevel, String source, String label, String value)
	{
		log(messageLevel, source, label + value);
	}

	/** Logs bytes as hex; a length of -1 logs them all. */
	public void logBytes(int messageLevel, String source, byte[] data, int length)
	{
		if (messageLevel <= level && data != null)
			log(messageLevel, source, java.util.HexFormat.of().formatHex(data, 0, length < 0 ? data.length : Math.min(length, data.length)));
	}
}
