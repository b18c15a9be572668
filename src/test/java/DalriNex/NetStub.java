package DalriNex;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Starts a stand-in server of stubs/ (java stubs/Name.java 0) and reads the port it listens on. */
class NetStub implements AutoCloseable
{
	final Process process;
	final int port;

	NetStub(String name) throws Exception
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/" + name + ".java", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (line == null || !line.startsWith("port "))
			throw new IllegalStateException("stub " + name + " did not start: " + line);
		port = Integer.parseInt(line.substring(5).trim());
	}

	public void close()
	{
		process.destroy();
	}
}
