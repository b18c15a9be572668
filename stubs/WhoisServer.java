// Stand-in for a WHOIS server (RFC 3912), used by the WhoisClient tests: no WHOIS server runs offline.
// Listens on TCP 127.0.0.1, reads one query line, writes the record of that name from the data file
// (default stubs/whois-data.txt: records headed by "[name]") or "No match for "NAME".", and closes.
// Run: java stubs/WhoisServer.java [port [datafile]]  (port 0 = any); it prints "port N" once it listens.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class WhoisServer
{
	public static void main(String[] args) throws Exception
	{
		Map<String, StringBuilder> records = new HashMap<>();
		StringBuilder current = null;
		for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/whois-data.txt"), StandardCharsets.UTF_8))
		{
			if (line.startsWith("[") && line.endsWith("]"))
				records.put(line.substring(1, line.length() - 1).toLowerCase(), current = new StringBuilder());
			else if (current != null)
				current.append(line).append("\r\n");
		}
		ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 0, 50, InetAddress.getLoopbackAddress());
		System.out.println("port " + server.getLocalPort());
		System.out.flush();
		while (true)
		{
			try (Socket client = server.accept())
			{
				client.setSoTimeout(10000);
				String query = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
				query = query == null ? "" : query.trim();
				StringBuilder record = records.get(query.toLowerCase());
				OutputStream out = client.getOutputStream();
				out.write((record != null ? record.toString() : "No match for \"" + query.toUpperCase() + "\".\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
			catch (Exception e)
			{
				// one bad client does not stop the server
			}
		}
	}
}
