package DalriNex;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/** A log file: each entry is one timestamped line (or block) appended to the file. */
class LogFactory
{
	private final String path;

	private LogFactory(String path)
	{
		this.path = path;
	}

	/** The log writing to the file at path. */
	static LogFactory getLogger(String path)
	{
		return new LogFactory(path);
	}

	private static final java.util.Hashtable<String, LogFactory> open = new java.util.Hashtable<String, LogFactory>();
	private ValueCallback sink;
	private int verbosity = 1;

	/** The log of a connection, kept by its handle (its path) until close: entries above verbosity are skipped. */
	static LogFactory create(String path, int verbosity, String maxSize)
	{
		LogFactory log = new LogFactory(path);
		log.verbosity = verbosity;
		open.put(path, log);
		return log;
	}

	static LogFactory get(String handle)
	{
		return open.get(handle);
	}

	static void close(String handle)
	{
		if (handle != null) open.remove(handle);
	}

	String getHandle()
	{
		return path;
	}

	/** Also tells the sink of each entry written (the entry and its level). */
	void setSink(ValueCallback sink)
	{
		this.sink = sink;
	}

	/** Logs the message with {0}, {1}... replaced by args. */
	void log(int level, String message, String[] args)
	{
		log(level, ErrorFactory.format(message, args));
	}

	synchronized void log(int level, String message)
	{
		if (level > verbosity && open.get(path) == this) return;
		if (sink != null) sink.onValue(message, level);
		try (FileWriter out = new FileWriter(path, true))
		{
			out.write(new Date() + " [" + level + "] " + message + System.lineSeparator());
		}
		catch (IOException ex)
		{
			// a log that cannot be written is skipped
		}
	}
}
