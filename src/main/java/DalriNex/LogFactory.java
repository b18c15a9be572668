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

	/** Logs the message with {0}, {1}... replaced by args. */
	void log(int level, String message, String[] args)
	{
		log(level, ErrorFactory.format(message, args));
	}

	synchronized void log(int level, String message)
	{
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
