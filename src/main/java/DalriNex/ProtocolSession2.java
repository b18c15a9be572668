package DalriNex;

/**
 * A client session with a MySQL server over MySqlMessenger: the login (protocol 4.1, mysql_native_password),
 * text queries and quit. Its connection settings are pushed in by ConnectionSettings.bindTo.
 */
class ProtocolSession2
{
	// LONG_PASSWORD, LONG_FLAG, PROTOCOL_41, TRANSACTIONS, SECURE_CONNECTION, MULTI_RESULTS, PLUGIN_AUTH
	private static final int CLIENT_CAPABILITIES = 0x1 | 0x4 | 0x200 | 0x2000 | 0x8000 | 0x20000 | 0x80000;
	private static final int MAX_PACKET_LENGTH = 0xffffff;

	private String host = "";
	private int port;
	private String user = "";
	private String password = "";
	private String database = "";
	private MySqlMessenger messenger;
	private CharsetInfo charset = CharsetInfo.forIndex(MysqlPackets.LATIN1_COLLATION_ID);
	private int capabilities;
	private QueryResult2 answer;

	public void setHost(String value) { host = value; }
	public String getHost() { return host; }
	public void setPort(int value) { port = value; }
	public int getPort() { return port; }
	public void setUser(String value) { user = value; }
	public String getUser() { return user; }
	public void setPassword(String value) { password = value; }
	public String getPassword() { return password; }
	public void setDatabase(String value) { database = value; }
	public String getDatabase() { return database; }

	/** The current database, which qualifies unqualified procedure names. */
	public String getCatalog()
	{
		return database;
	}

	public CharsetInfo getCharset()
	{
		return charset;
	}

	public int getCharsetIndex()
	{
		return charset.getIndex();
	}

	public CharsetInfo getCharsetByIndex(int index)
	{
		return CharsetInfo.forIndex(index);
	}

	/** The capabilities both sides have: they decide the layout of OK and ERR packets. */
	public int getCapabilities()
	{
		return capabilities;
	}

	/** Connects, reads the server greeting and logs in; a refused login closes the socket and throws. */
	public void open(TraceLogger logger) throws DataException
	{
		messenger = new MySqlMessenger(host, port);
		messenger.setLogger(logger);
		try
		{
			messenger.setConnected(true, false);
		}
		catch (ExtensionException ex)
		{
			throw new ConnectionException(ex);
		}
		HandshakePacket greeting = new HandshakePacket();
		MysqlPackets.parseHandshake(messenger.receive().readPacket(true), 0, greeting);
		int client = CLIENT_CAPABILITIES | (database == null || database.length() == 0 ? 0 : 0x8);
		capabilities = client & greeting.getCapabilities();

		ByteBuilder login = new ByteBuilder();
		MysqlPackets.writeAuthentication("mysql_native_password", greeting.getSeed(), 1, capabilities, client,
			MAX_PACKET_LENGTH, user, password, database, login);
		QueryResult2 answer = new QueryResult2(this, messenger.send(frame(login, 1), true));
		answer.readResultHeader();
		if (answer.isErrorResult())
		{
			messenger.finish(false);
			throw new DataException("Connect", answer.getValueByName("ErrorMessage"));
		}
	}

	/** Sends a SQL text (COM_QUERY), once what is left of the previous answer is read, and hands the server's answer to the result. */
	public void execute(String sql, QueryResult2 result) throws DataException
	{
		if (answer != null)
			answer.readRest();
		ByteBuilder query = new ByteBuilder();
		MysqlPackets.writeQuery(sql, charset, query);
		result.init(this, messenger.send(frame(query, 0), true));
		answer = result;
	}

	/** Sends COM_QUIT and closes the socket. */
	public void close() throws DataException
	{
		if (messenger == null)
			return;
		ByteBuilder quit = new ByteBuilder();
		MysqlPackets.writeQuit(quit);
		try
		{
			messenger.send(frame(quit, 0), false);
		}
		finally
		{
			messenger.finish(false);
			messenger = null;
		}
	}

	// a packet: 3-byte little-endian payload length, sequence id, payload
	private static byte[] frame(ByteBuilder payload, int sequence)
	{
		int length = payload.getSize();
		ByteBuilder packet = new ByteBuilder(length + 4);
		packet.appendByte((byte) length).appendByte((byte) (length >> 8)).appendByte((byte) (length >> 16));
		packet.appendByte((byte) sequence);
		return packet.appendBuffer(payload).toByteArray();
	}
}
