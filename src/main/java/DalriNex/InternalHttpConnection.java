package DalriNex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * The HTTP/1.1 client connection behind HttpClient: one request a call (get, head, put, post), over a plain or TLS
 * socket, directly, through an HTTP proxy (or a CONNECT tunnel for https) or through the firewall (tunnel or SOCKS).
 * Auth schemes: 0 Basic, 1 Digest, 2 the "Authorization" setting as is, 3 none, 4 NTLM (not available), 5 Negotiate
 * (KerberosAuth). Redirects are followed when FollowRedirects is not 0. A status of 300 or more that is not followed
 * throws; the body is still read. Events go to the StreamListener.
 */
class InternalHttpConnection
{
	private StreamListener listener;
	private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();
	private final FirewallSettings firewall = new FirewallSettings();
	private String url = "", httpMethod = "", contentType = "", customHeaders = "", headerLines = "", cookieHeader = "";
	private String user = "", password = "", proxyHost = "", proxyUser = "", proxyPassword = "", localHost = "";
	private String sslProtocol = "", sslCert = "";
	private int authScheme = HttpClient.AUTH_BASIC, proxyAuthScheme = HttpClient.AUTH_BASIC, proxyPort = 80, proxySslType = 0, followRedirects = 1, timeout = 60;
	private boolean allowCompression;
	private long transferOffset;
	private byte[] postData;
	private InputStream bodyStream;
	private Socket socket;
	private String statusLine = "", responseHeaders = "", sentHeaders = "", digestChallenge;
	private byte[] responseBody = new byte[0];
	private final StringBuffer kerberosLog = new StringBuffer();
	private boolean redirectedAway;

	InternalHttpConnection(StreamListener listener)
	{
		this.listener = listener;
	}

	void setEventListener(StreamListener listener) { this.listener = listener; }

	/** "Name=Value" sets a setting (quotes around the value are dropped); "Name" reads it. */
	String config(String request)
	{
		SettingRequest setting = new SettingRequest(request);
		int eq = request.indexOf('=');
		String name = (eq < 0 ? request : request.substring(0, eq)).trim();
		if (setting.isGet())
		{
			if (setting.is("SentHeaders")) return sentHeaders;
			if (setting.is("KerberosLog")) return kerberosLog.toString();
			String value = settings.get(name);
			return value != null ? value : setting.is("KeepAlive") ? "False" : "";
		}
		String value = setting.getValue();
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
		settings.put(name, value);
		return "";
	}

	void addCookie(String name, String value) { cookies.put(name, value); }
	void setUrl(String value) { url = value; }
	String getUrl() { return url; }
	void setFollowRedirects(int value) { followRedirects = value; }
	void setHeaderLines(String value) { headerLines = value; }
	void setCustomHeaders(String value) { customHeaders = value; }
	void setSslProtocol(String value) { sslProtocol = value; }
	void setSslCert(String value) { sslCert = value; }
	void setContentType(String value) { contentType = value; }
	String getContentType() { return contentType; }
	void setAuthScheme(int value) { authScheme = value; }
	int getAuthScheme() { return authScheme; }
	void setUser(String value) { user = value; }
	String getUser() { return user; }
	void setPassword(String value) { password = value; }
	String getPassword() { return password; }
	void setProxy(String host, int port) { proxyHost = host; proxyPort = port > 0 ? port : 80; }
	void setProxyAuthScheme(int value) { proxyAuthScheme = value; }
	void setProxyUser(String value) { proxyUser = value; }
	void setProxyPassword(String value) { proxyPassword = value; }
	void setProxySslType(int value) { proxySslType = value; }
	void resetFirewall() { firewall.setHost(""); firewall.setUser(""); firewall.setPassword(""); firewall.setType(0); firewall.setPort(0); }
	void setFirewallHost(String value) { firewall.setHost(value); }
	void setFirewallPort(int value) { firewall.setPort(value); }
	void setFirewallUser(String value) { firewall.setUser(value); }
	void setFirewallPassword(String value) { firewall.setPassword(value); }
	void setFirewallType(int value) { firewall.setType(value); }
	void setLocalHost(String value) { localHost = value; }
	void setAllowCompression(boolean value) { allowCompression = value; }
	void setTimeout(int seconds) { timeout = seconds; }
	void setHttpMethod(String value) { httpMethod = value; }
	void setPostData(byte[] value) { postData = value; }
	byte[] getPostData() { return postData; }
	void setBodyStream(InputStream value) { bodyStream = value; }
	void setCookieHeader(String value) { cookieHeader = value != null ? value : ""; }
	void setTransferOffset(long value) { transferOffset = value; }
	byte[] getResponseBody() { return responseBody; }
	String getResponseHeaders() { return responseHeaders; }
	String getStatusLine() { return statusLine; }
	int getConnectionState() { return socket != null && !socket.isClosed() ? 1 : 0; }

	void setConnected(boolean connected)
	{
		if (!connected && socket != null)
		{
			try { socket.close(); } catch (IOException e) { }
			socket = null;
			listener.onDisconnected(0, "Disconnected.");
		}
	}

	void dispose() { setConnected(false); }

	void get(String target) throws ExtensionException { request("GET", target); }
	void head(String target) throws ExtensionException { request("HEAD", target); }
	void put(String target) throws ExtensionException { request("PUT", target); }
	void post(String target) throws ExtensionException { request(httpMethod.length() > 0 && !httpMethod.equals("GET") ? httpMethod : "POST", target); }

	private void request(String method, String target) throws ExtensionException
	{
		try
		{
			byte[] body = bodyStream != null ? bodyStream.readAllBytes() : postData;
			bodyStream = null;
			digestChallenge = null;
			redirectedAway = false;
			for (int hops = 0; ; hops++)
			{
				URI uri = URI.create(target);
				int status = exchange(method, uri, body);
				String location = header("Location");
				if (status == 401 && digestChallenge == null && authScheme == HttpClient.AUTH_DIGEST && header("WWW-Authenticate").startsWith("Digest"))
				{
					digestChallenge = header("WWW-Authenticate");
					continue;
				}
				boolean[] accept = { followRedirects != 0 };
				if (status >= 301 && status <= 308 && status != 304 && location.length() > 0 && hops < 20)
				{
					target = uri.resolve(location).toString();
					listener.onRedirect(target, accept);
					if (accept[0])
					{
						if (status == 303 || (status <= 302 && method.equals("POST"))) { method = "GET"; body = null; }
						URI next = URI.create(target);
						if (!String.valueOf(next.getHost()).equalsIgnoreCase(String.valueOf(uri.getHost()))
							|| "https".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(next.getScheme()))
							redirectedAway = true;
						url = target;
						continue;
					}
				}
				if (status >= 300)
					throw new ExtensionException(status, statusLine);
				return;
			}
		}
		catch (IOException | java.security.GeneralSecurityException e)
		{
			listener.onError(151, ExtensionException.describe(e));
			throw new ExtensionException(e, 151, "HTTP request failed: " + ExtensionException.describe(e));
		}
		finally
		{
			setConnected(false);
		}
	}

	// One request and its response on a new connection; returns the status code.
	private int exchange(String method, URI uri, byte[] body) throws IOException, java.security.GeneralSecurityException
	{
		boolean https = "https".equalsIgnoreCase(uri.getScheme());
		String host = uri.getHost();
		int port = uri.getPort() > 0 ? uri.getPort() : https ? 443 : 80;
		boolean viaProxy = proxyHost.length() > 0;
		boolean tunnel = viaProxy && (https || proxySslType == 3) || !viaProxy && firewall.getType() == 1;
		Socket s = firewall.getType() >= 2 ? new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(firewall.getHost(), firewall.getPort()))) : new Socket();
		socket = s;
		s.setSoTimeout(timeout * 1000);
		if (localHost.length() > 0) s.bind(new InetSocketAddress(localHost, 0));
		if (viaProxy) s.connect(new InetSocketAddress(proxyHost, proxyPort), timeout * 1000);
		else if (firewall.getType() == 1) s.connect(new InetSocketAddress(firewall.getHost(), firewall.getPort()), timeout * 1000);
		else s.connect(new InetSocketAddress(host, port), timeout * 1000);
		if (tunnel)
		{
			String auth = viaProxy ? proxyAuthorization() : firewall.getAuthorization().length() > 0 ? "Basic " + firewall.getAuthorization() : "";
			write(s.getOutputStream(), "CONNECT " + host + ":" + port + " HTTP/1.1\r\nHost: " + host + ":" + port + "\r\n"
				+ (auth.length() > 0 ? "Proxy-Authorization: " + auth + "\r\n" : "") + "\r\n");
			String reply = readLine(s.getInputStream());
			while (readLine(s.getInputStream()).length() > 0) ;
			if (!reply.matches("HTTP/1\\.[01] 2\\d\\d.*"))
				throw new IOException("The proxy refused the tunnel: " + reply);
		}
		if (https)
		{
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new ServerTrust() }, null);
			SSLSocket ssl = (SSLSocket)context.getSocketFactory().createSocket(s, host, port, true);
			javax.net.ssl.SSLParameters params = ssl.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			String protocols = settings.containsKey("SSLEnabledProtocols") ? settings.get("SSLEnabledProtocols") : sslProtocol;
			if (protocols.length() > 0) ssl.setEnabledProtocols(protocols.split("\\s*,\\s*"));
			ssl.startHandshake();
			socket = s = ssl;
		}
		listener.onConnected(0, "Connected to " + host + ":" + port + ".");

		String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
		if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();
		String version = settings.containsKey("HTTPVersion") ? settings.get("HTTPVersion") : "1.1";
		StringBuilder head = new StringBuilder();
		head.append(method).append(' ').append(viaProxy && !tunnel ? uri.toString() : path).append(" HTTP/").append(version).append("\r\n");
		head.append("Host: ").append(host).append(uri.getPort() > 0 ? ":" + port : "").append("\r\n");
		head.append("User-Agent: ").append(settings.containsKey("UserAgent") ? settings.get("UserAgent") : "DalriNex").append("\r\n");
		if (allowCompression) head.append("Accept-Encoding: gzip, deflate\r\n");
		String auth = authorization(method, path, host);
		if (auth.length() > 0) head.append("Authorization: ").append(auth).append("\r\n");
		if (viaProxy && !tunnel && proxyAuthorization().length() > 0) head.append("Proxy-Authorization: ").append(proxyAuthorization()).append("\r\n");
		StringBuilder cookieLine = new StringBuilder(cookieHeader);
		for (Map.Entry<String, String> c : cookies.entrySet())
			cookieLine.append(cookieLine.length() > 0 ? "; " : "").append(c.getKey()).append('=').append(c.getValue());
		if (cookieLine.length() > 0) head.append("Cookie: ").append(cookieLine).append("\r\n");
		if (transferOffset > 0) head.append("Range: bytes=").append(transferOffset).append("-\r\n");
		if (body != null && !method.equals("GET") && !method.equals("HEAD"))
		{
			if (contentType.length() > 0) head.append("Content-Type: ").append(contentType).append("\r\n");
			head.append("Content-Length: ").append(body.length).append("\r\n");
		}
		for (String lines : new String[] { customHeaders, headerLines })
			if (lines != null && lines.trim().length() > 0) head.append(lines.trim()).append("\r\n");
		head.append("Connection: ").append("true".equalsIgnoreCase(settings.get("KeepAlive")) ? "Keep-Alive" : "close").append("\r\n\r\n");
		sentHeaders = head.toString();
		OutputStream out = s.getOutputStream();
		write(out, sentHeaders);
		if (body != null && !method.equals("GET") && !method.equals("HEAD")) out.write(body);
		out.flush();
		return readResponse(s.getInputStream(), method);
	}

	private int readResponse(InputStream in, String method) throws IOException
	{
		statusLine = readLine(in);
		String[] parts = statusLine.split(" ", 3);
		if (parts.length < 2 || !parts[0].startsWith("HTTP/"))
			throw new IOException("Malformed status line: " + statusLine);
		int status = Integer.parseInt(parts[1]);
		listener.onStatus(parts[0].substring(5), status, parts.length > 2 ? parts[2] : "");
		StringBuilder headers = new StringBuilder();
		for (String line = readLine(in); line.length() > 0; line = readLine(in))
		{
			headers.append(line).append("\r\n");
			int colon = line.indexOf(':');
			if (colon <= 0) continue;
			String name = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
			listener.onHeader(name, value);
			if (name.equalsIgnoreCase("Set-Cookie")) setCookie(value);
		}
		responseHeaders = headers.toString();
		listener.onStartTransfer(1);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (!method.equals("HEAD") && status != 204 && status != 304 && status >= 200)
		{
			if (header("Transfer-Encoding").equalsIgnoreCase("chunked"))
			{
				for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in))
					copy(in, body, size);
				while (readLine(in).length() > 0) ;
			}
			else if (header("Content-Length").length() > 0)
				copy(in, body, Long.parseLong(header("Content-Length")));
			else
				copy(in, body, Long.MAX_VALUE);
		}
		byte[] data = body.toByteArray();
		String encoding = header("Content-Encoding");
		if (encoding.equalsIgnoreCase("gzip") && data.length > 0) data = new GZIPInputStream(new java.io.ByteArrayInputStream(data)).readAllBytes();
		else if (encoding.equalsIgnoreCase("deflate") && data.length > 0) data = new InflaterInputStream(new java.io.ByteArrayInputStream(data)).readAllBytes();
		responseBody = data;
		listener.onEndTransfer(1);
		return status;
	}

	private void copy(InputStream in, ByteArrayOutputStream out, long count) throws IOException
	{
		byte[] buffer = new byte[8192];
		for (int n; count > 0 && (n = in.read(buffer, 0, (int)Math.min(buffer.length, count))) > 0; count -= n)
		{
			out.write(buffer, 0, n);
			listener.onTransfer(1, out.size(), 0, java.util.Arrays.copyOf(buffer, n));
		}
		if (count > 0 && count < Long.MAX_VALUE / 2)
			throw new IOException("The connection closed before the whole body was read.");
	}

	private void setCookie(String value)
	{
		String[] fields = value.split(";");
		int eq = fields[0].indexOf('=');
		if (eq <= 0) return;
		String expires = "", domain = "", path = "";
		boolean secure = false;
		for (int i = 1; i < fields.length; i++)
		{
			String f = fields[i].trim(), v = f.indexOf('=') > 0 ? f.substring(f.indexOf('=') + 1) : "";
			if (f.regionMatches(true, 0, "expires=", 0, 8)) expires = v;
			else if (f.regionMatches(true, 0, "domain=", 0, 7)) domain = v;
			else if (f.regionMatches(true, 0, "path=", 0, 5)) path = v;
			else if (f.equalsIgnoreCase("secure")) secure = true;
		}
		listener.onSetCookie(fields[0].substring(0, eq).trim(), fields[0].substring(eq + 1).trim(), expires, domain, path, secure);
	}

	// The value of a response header, "" when it is missing.
	private String header(String name)
	{
		for (String line : responseHeaders.split("\r\n"))
			if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1))
				return line.substring(name.length() + 1).trim();
		return "";
	}

	private String authorization(String method, String path, String host) throws java.security.GeneralSecurityException
	{
		if (authScheme == HttpClient.AUTH_PROPRIETARY || settings.containsKey("Authorization") && settings.get("Authorization").length() > 0)
			return settings.containsKey("Authorization") ? settings.get("Authorization") : "";
		if (authScheme == HttpClient.AUTH_BASIC && user.length() > 0 && !redirectedAway)
			return "Basic " + Base64.getEncoder().encodeToString(Encoding.toBytes(user + ":" + password));
		if (authScheme == HttpClient.AUTH_DIGEST && digestChallenge != null)
			return digest(method, path);
		if (authScheme == HttpClient.AUTH_NEGOTIATE)
		{
			String token = settings.get("KerberosToken");
			if (token == null || token.length() == 0)
			{
				String spn = settings.containsKey("KerberosSPN") ? settings.get("KerberosSPN") : "HTTP/" + host;
				token = Base64.getEncoder().encodeToString(KerberosAuth.getSpnegoToken(user, "", password, spn, "",
					settings.get("KerberosRealm"), settings.get("KerberosKDC"), true, kerberosLog));
			}
			return "Negotiate " + token;
		}
		return "";
	}

	// RFC 2617 Digest (MD5, qop=auth) for the 401 challenge.
	private String digest(String method, String path) throws java.security.GeneralSecurityException
	{
		Map<String, String> c = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=(\"([^\"]*)\"|([^,\\s]*))").matcher(digestChallenge.substring(6));
		while (m.find()) c.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4));
		String cnonce = Long.toHexString(System.nanoTime()), nc = "00000001", realm = c.getOrDefault("realm", ""), nonce = c.getOrDefault("nonce", "");
		boolean qop = c.containsKey("qop");
		String ha1 = md5(user + ":" + realm + ":" + password), ha2 = md5(method + ":" + path);
		String response = md5(ha1 + ":" + nonce + ":" + (qop ? nc + ":" + cnonce + ":auth:" : "") + ha2);
		return "Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + path + "\", response=\"" + response + "\""
			+ (qop ? ", qop=auth, nc=" + nc + ", cnonce=\"" + cnonce + "\"" : "") + (c.containsKey("opaque") ? ", opaque=\"" + c.get("opaque") + "\"" : "");
	}

	private static String md5(String text) throws java.security.GeneralSecurityException
	{
		return java.util.HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
	}

	private String proxyAuthorization()
	{
		if (settings.containsKey("ProxyAuthorization")) return settings.get("ProxyAuthorization");
		return proxyAuthScheme == HttpClient.AUTH_BASIC && proxyUser.length() > 0 ? "Basic " + Base64.getEncoder().encodeToString(Encoding.toBytes(proxyUser + ":" + proxyPassword)) : "";
	}

	private static void write(OutputStream out, String text) throws IOException
	{
		out.write(Encoding.toBytes(text));
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			if (c != '\r') line.append((char)c);
		if (c < 0 && line.length() == 0)
			throw new IOException("The connection closed before a reply.");
		return line.toString();
	}

	// Trusts what the platform trusts; else asks the listener (onSslServerAuthentication, which applies sslcert).
	private class ServerTrust extends X509ExtendedTrustManager
	{
		private final X509ExtendedTrustManager platform;

		ServerTrust() throws java.security.GeneralSecurityException
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore)null);
			platform = (X509ExtendedTrustManager)factory.getTrustManagers()[0];
		}

		private void check(X509Certificate[] chain, CertificateException failure) throws CertificateException
		{
			boolean[] accept = { false };
			listener.onSslServerAuthentication(chain[0].getEncoded(), "", chain[0].getSubjectX500Principal().getName(), failure.getMessage(), accept);
			if (!accept[0]) throw failure;
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType, Socket s) throws CertificateException
		{
			try { platform.checkServerTrusted(chain, authType, s); } catch (CertificateException e) { check(chain, e); }
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException
		{
			try { platform.checkServerTrusted(chain, authType, engine); } catch (CertificateException e) { check(chain, e); }
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			try { platform.checkServerTrusted(chain, authType); } catch (CertificateException e) { check(chain, e); }
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType, Socket s) { }
		public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) { }
		public void checkClientTrusted(X509Certificate[] chain, String authType) { }
		public X509Certificate[] getAcceptedIssuers() { return platform.getAcceptedIssuers(); }
	}
}
