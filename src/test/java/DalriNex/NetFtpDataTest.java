package DalriNex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

// The FTP data channel (LocalFileHandler2) against a loopback socket standing for the server's data port; MODE Z
// data is made and checked with java.util.zip (RFC 1950 zlib).
public class NetFtpDataTest
{
	private final List<String> events = new Vector<String>();
	private final CountDownLatch ended = new CountDownLatch(1);

	private final ResponseListener2 listener = new ResponseListener2() {
		public void onRecord(String name, int index, String value) { }
		public void onTable(String line, String file, boolean dir, long size, String time) { events.add("entry " + file + " " + dir + " " + size); }
		public void onStatus(int code, String message) { events.add("error " + code); }
		public void onCode(int direction) { events.add("end " + direction); ended.countDown(); }
		public void onBlock(int direction, long total, int percent, byte[] data) { }
		public void onCount(int direction) { events.add("start " + direction); }
		public void onWarning(int code, String message) { }
	};

	private LocalFileHandler2 handler(ServerSocket server, int state)
	{
		LocalFileHandler2 h = new LocalFileHandler2(new ConnectionSession(listener), null);
		h.setRemoteHost("127.0.0.1");
		h.setRemotePort(server.getLocalPort());
		h.setState(state);
		return h;
	}

	// start() blocks until resume(), as the FTP session resumes the data channel once the server has answered.
	private void run(LocalFileHandler2 h) throws Exception
	{
		Thread t = new Thread(h::start);
		t.start();
		Thread.sleep(100);
		h.resume();
		assertTrue(ended.await(10, TimeUnit.SECONDS));
		t.join(5000);
	}

	private static byte[] sample()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 5000; i++) sb.append("line ").append(i).append("\r\n");
		return sb.toString().getBytes();
	}

	@Test
	public void downloadInModeZ() throws Exception
	{
		byte[] data = sample();
		try (ServerSocket server = new ServerSocket(0))
		{
			LocalFileHandler2 h = handler(server, 3);
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			h.setOutput(file);
			h.toggleTransformer(true, 9);
			Thread serverSide = new Thread(() -> {
				try (Socket s = server.accept(); DeflaterOutputStream z = new DeflaterOutputStream(s.getOutputStream(), new Deflater(6), true))
				{
					for (int off = 0; off < data.length; off += 4096) { z.write(data, off, Math.min(4096, data.length - off)); z.flush(); }
				}
				catch (IOException e) { }
			});
			serverSide.start();
			run(h);
			assertArrayEquals(data, file.toByteArray());
			assertEquals("[start 1, end 1]", events.toString());
		}
	}

	@Test
	public void uploadInModeZ() throws Exception
	{
		byte[] data = sample();
		try (ServerSocket server = new ServerSocket(0))
		{
			LocalFileHandler2 h = handler(server, 2);
			h.setInput(new ByteArrayInputStream(data));
			h.toggleTransformer(true, 9);
			byte[][] received = new byte[1][];
			Thread serverSide = new Thread(() -> {
				// the chunks are sync-flushed; the stream is not finished before the close, so inflate what came
				try (Socket s = server.accept())
				{
					java.util.zip.Inflater inflater = new java.util.zip.Inflater();
					inflater.setInput(s.getInputStream().readAllBytes());
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] chunk = new byte[8192];
					for (int n; (n = inflater.inflate(chunk)) > 0; ) out.write(chunk, 0, n);
					received[0] = out.toByteArray();
				}
				catch (Exception e) { }
			});
			serverSide.start();
			run(h);
			serverSide.join(5000);
			assertArrayEquals(data, received[0]);
			assertEquals("[start 0, end 0]", events.toString());
		}
	}

	@Test
	public void listingLines() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0))
		{
			LocalFileHandler2 h = handler(server, 4);
			new Thread(() -> {
				try (Socket s = server.accept())
				{
					s.getOutputStream().write("drwxr-xr-x 2 u g 4096 Jan 1 12:00 docs\r\n-rw-r--r-- 1 u g 12 Jan 2 13:00 a b.txt\r\n".getBytes());
				}
				catch (IOException e) { }
			}).start();
			run(h);
			assertEquals("[start 1, entry docs true 4096, entry a b.txt false 12, end 1]", events.toString());
		}
	}

	@Test
	public void listingLineSplitOverModeZChunks() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0))
		{
			LocalFileHandler2 h = handler(server, 4);
			h.toggleTransformer(true, 9);
			new Thread(() -> {
				// one line in sync-flushed pieces: several chunks in a row come without a line end
				try (Socket s = server.accept(); DeflaterOutputStream z = new DeflaterOutputStream(s.getOutputStream(), new Deflater(6), true))
				{
					for (String part : new String[]{"drwxr-xr-x 2 u g ", "4096 Jan 1 ", "12:00 ", "do", "cs\r\n"}) { z.write(part.getBytes()); z.flush(); Thread.sleep(100); }
				}
				catch (Exception e) { }
			}).start();
			run(h);
			assertTrue(events.toString(), events.contains("entry docs true 4096"));
		}
	}

	@Test
	public void failingLocalFileAndRefusedConnection() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0))
		{
			LocalFileHandler2 h = handler(server, 3);
			h.setOutput(new OutputStream() { public void write(int b) throws IOException { throw new IOException("disk full"); } });
			new Thread(() -> {
				try (Socket s = server.accept()) { s.getOutputStream().write("data".getBytes()); Thread.sleep(500); }
				catch (Exception e) { }
			}).start();
			run(h);
			assertEquals("[start 1, error 304, end 1]", events.toString());
		}
		int closed;
		try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
		LocalFileHandler2 h = new LocalFileHandler2(new ConnectionSession(listener), null);
		h.setRemoteHost("127.0.0.1");
		h.setRemotePort(closed);
		try { h.start(); fail(); } catch (ExtensionException e) { assertTrue(e.getMessage().toLowerCase().contains("refused")); }
	}
}
