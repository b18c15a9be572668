package DalriNex;

import java.io.IOException;

/** The response of the HTTP host to the request that runs a script. */
interface ServerResponse
{
	void addHeader(String key, String value);
	void flush();
	void setStatus(int n, String message);
	void addCookie(String name, String value);
	boolean isBuffered();
	String getCharset();
	void setBuffered(boolean buffered);
	void redirect(String url) throws IOException;
	void setStatusCode(int code);
	int getStatusCode();
	void setStatusMessage(String message);
	void writeFile(String fn) throws IOException;
}
