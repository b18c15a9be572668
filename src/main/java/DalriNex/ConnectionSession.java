package DalriNex;

import java.nio.charset.Charset;

/**
 * The FTP session side that a data connection (LocalFileHandler2) reports to: its settings (connect timeout, local
 * host, the charset of listings) and the FTP client events, fired to a ResponseListener2: onCount = StartTransfer,
 * onBlock = Transfer, onCode = EndTransfer, onTable = DirList, onStatus = Error, onWarning = PITrail/log lines.
 * Directions: 0 upload, 1 download. Line types: 4 LIST, 5 NLST, 6 other listings.
 */
class ConnectionSession
{
	/** Decodes listing bytes in the session's charset. */
	static class TextCodec
	{
		private final Charset charset;

		TextCodec(String charset)
		{
			this.charset = Charset.forName(charset);
		}

		String decode(byte[] data)
		{
			return new String(data, charset);
		}
	}

	String localHost = "";
	TextCodec textCodec = new TextCodec("UTF-8");
	private int connectTimeout = 60;
	private int percentDone = -1;
	private final ResponseListener2 listener;

	ConnectionSession(ResponseListener2 listener)
	{
		this.listener = listener;
	}

	int getConnectTimeout() { return connectTimeout; }
	void setConnectTimeout(int seconds) { connectTimeout = seconds; }
	String getLocalHost() { return localHost; }
	void setLocalHost(String value) { localHost = value != null ? value : ""; }
	void setCharset(String charset) { textCodec = new TextCodec(charset); }

	void fireStartTransfer(int direction) { listener.onCount(direction); }
	void fireTransfer(int direction, long bytes, byte[] data) { listener.onBlock(direction, bytes, percentDone, data); }
	void fireEndTransfer(int direction) { listener.onCode(direction); }
	void fireProgress(int percent) { percentDone = percent; }
	void fireInfo(int code, String info) { listener.onWarning(code, info); }
	void fireLog(String info) { listener.onWarning(0, info); }

	void fireError(Exception ex)
	{
		listener.onStatus(ex instanceof ExtensionException ? ((ExtensionException)ex).getCode() : 1, ExtensionException.describe(ex));
	}

	/** A listing line: LIST lines ("drwxr-xr-x 2 u g 4096 Jan 1 12:00 name") are split into their fields. */
	void fireLine(String line, int lineType)
	{
		String[] f = line.trim().split("\\s+", 9);
		if (lineType == 4 && f.length == 9 && f[4].matches("\\d+"))
			listener.onTable(line, f[8], f[0].startsWith("d"), Long.parseLong(f[4]), f[5] + " " + f[6] + " " + f[7]);
		else
			listener.onTable(line, line, false, -1, "");
	}

	/** Lets the other threads run while a transfer waits for data. */
	void doEvents()
	{
		Thread.yield();
		try
		{
			Thread.sleep(10);
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
		}
	}
}
