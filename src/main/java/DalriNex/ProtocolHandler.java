package DalriNex;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Vector;

/**
 * The MySQL wire format of a server session: the greeting (protocol 10, a 20-byte scramble, mysql_native_password),
 * the client's HandshakeResponse41, commands, and the OK, ERR, EOF and text result set packets of the answers.
 * Each built packet carries its 3-byte length and sequence number; a result set is several packets in a row.
 */
class ProtocolHandler
{
	/** LONG_PASSWORD, FOUND_ROWS, LONG_FLAG, CONNECT_WITH_DB, PROTOCOL_41, TRANSACTIONS, SECURE_CONNECTION,
	 * PLUGIN_AUTH, PLUGIN_AUTH_LENENC_CLIENT_DATA. */
	private static final int SERVER_CAPABILITIES = 0x1 | 0x2 | 0x4 | 0x8 | 0x200 | 0x2000 | 0x8000 | 0x80000 | 0x200000;
	private static final int STATUS_AUTOCOMMIT = 2;
	static final int UTF8_GENERAL_CI = 33;

	private final ProtocolSession session;
	private final byte[] scramble = new byte[20];
	private int capabilities;

	public ProtocolHandler(boolean clientSide, ProtocolSession session) throws SqlException
	{
		if (clientSide)
			throw new SqlException(1, "The MySQL-wire session runs on the server side only.");
		this.session = session;
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < scramble.length; i++)
			scramble[i] = (byte)(33 + random.nextInt(94));
	}

	/** The greeting (Protocol::HandshakeV10) the server sends first. */
	public byte[] buildOkPacket(byte seq, int sessionId) throws SqlException
	{
		try
		{
			ByteBuilder b = new ByteBuilder();
			b.writeByte(10);
			b.writeNullTerminatedString(session.getServerInfo().get("version"), null);
			b.writeInt32(sessionId);
			b.appendRange(scramble, 0, 8);
			b.writeByte(0);
			le(b, SERVER_CAPABILITIES & 0xffff, 2);
			b.writeByte(UTF8_GENERAL_CI);
			le(b, STATUS_AUTOCOMMIT, 2);
			le(b, SERVER_CAPABILITIES >>> 16, 2);
			b.writeByte(scramble.length + 1);
			b.writeBytes(new byte[10]);
			b.appendRange(scramble, 8, scramble.length);
			b.writeByte(0);
			b.writeNullTerminatedString("mysql_native_password", null);
			return packet(seq, b);
		}
		catch (IOException e)
		{
			throw new SqlException(1, ExtensionException.describe(e));
		}
	}

	/**
	 * Reads the client's HandshakeResponse41 and logs the user in; returns false for an SSL request, which has no
	 * login in it.
	 */
	public boolean processHandshake(byte[] packet) throws SqlException, AuthenticationException
	{
		String user, database = null;
		byte[] reply;
		try
		{
			PacketReader r = new PacketReader(packet);
			capabilities = r.readInt32();
			r.readInt32();
			CharsetInfo charset = CharsetInfo.forIndex(r.readUInt8());
			r.readBytes(23);
			if (!r.hasRemaining())
				return false;
			user = r.readNullTerminatedString(charset);
			if ((capabilities & 0x200000) != 0)
				reply = r.readBytes((int)r.readLengthEncodedInteger());
			else if ((capabilities & 0x8000) != 0)
				reply = r.readBytes(r.readUInt8());
			else
				reply = Encoding.toBytes(r.readNullTerminatedString(charset));
			if ((capabilities & 0x8) != 0 && r.hasRemaining())
				database = r.readNullTerminatedString(charset);
		}
		catch (IOException | ExtensionException e)
		{
			throw new SqlException(1, "Bad handshake: " + ExtensionException.describe(e));
		}
		session.authenticateUser(database, user, session.getClientHost(), reply, scramble);
		if (!StringUtil.isEmpty(database))
			session.getCommandParser().execute(session.getCrypto(), "USE `" + database + "`", UTF8_GENERAL_CI);
		return true;
	}

	/** The capabilities the client asked for. */
	public int getCapabilities()
	{
		return capabilities;
	}

	/** The OK packet that ends a successful login. */
	public byte[] buildHandshakeResponse(byte seq, boolean sslPending)
	{
		return okPacket(seq, 0);
	}

	/** The command of a packet: its first payload byte, and the rest as text. */
	public CommandPacket decodeCommand(byte[] packet) throws SqlException
	{
		if (packet.length < 5)
			throw new SqlException(1, "Empty command packet.");
		return new CommandPacket(packet[4] & 0xff, Encoding.decode(packet, 5, packet.length - 5, "UTF-8"));
	}

	/** Runs a command and returns its answer: OK, a result set, or the field list of a table. */
	public byte[] buildResultPacket(byte seq, CommandPacket pkt) throws SqlException
	{
		SchemaQueryBase parser = session.getCommandParser();
		switch (pkt.getType())
		{
		case 0: case 14:
			return okPacket(seq, 0);
		case 2:
			parser.execute(session.getCrypto(), "USE `" + pkt.getArgument() + "`", UTF8_GENERAL_CI);
			return okPacket(seq, 0);
		case 3:
			Object result = parser.execute(session.getCrypto(), pkt.getArgument(), UTF8_GENERAL_CI);
			if (result instanceof Integer)
				return okPacket(seq, (Integer)result);
			Object[] set = (Object[])result;
			return resultSet(seq, (String)set[0], (ColumnDefinition[])set[1], (Vector)set[2]);
		case 4:
			String table = pkt.getArgument();
			parser.catalog = session.getCrypto();
			ColumnArray fields = (ColumnArray)parser.executeStatement(table.indexOf(0) < 0 ? table : table.substring(0, table.indexOf(0)), null, UTF8_GENERAL_CI);
			ByteBuilder out = new ByteBuilder();
			for (ColumnDefinition field : fields.getColumns())
				out.appendBytes(columnPacket(seq++, session.getCrypto().getSchemaName(), field));
			return out.appendBytes(eofPacket(seq)).toByteArray();
		default:
			throw new SqlException(1, "The command '" + CommandPacket.typeName(pkt.getType()) + "' is not supported.");
		}
	}

	/** A text result set: column count, column definitions, EOF, one packet per row, EOF. */
	private byte[] resultSet(byte seq, String db, ColumnDefinition[] fields, Vector rows) throws SqlException
	{
		try
		{
			ByteBuilder out = new ByteBuilder();
			ByteBuilder b = new ByteBuilder();
			b.writeLong(fields.length);
			out.appendBytes(packet(seq++, b));
			for (ColumnDefinition field : fields)
				out.appendBytes(columnPacket(seq++, db, field));
			out.appendBytes(eofPacket(seq++));
			for (int i = 0; rows != null && i < rows.size(); i++)
			{
				SchemaResultWriter row = new SchemaResultWriter(session.getCommandParser());
				for (int f = 0; f < fields.length; f++)
					row.writeCell(f, ((SchemaRow)rows.get(i)).get(fields[f].getName()));
				out.appendBytes(packet(seq++, row.getRow()));
			}
			return out.appendBytes(eofPacket(seq)).toByteArray();
		}
		catch (IOException e)
		{
			throw new SqlException(1, ExtensionException.describe(e));
		}
	}

	/** A column definition (Protocol::ColumnDefinition41). */
	private byte[] columnPacket(byte seq, String db, ColumnDefinition field)
	{
		try
		{
			ByteBuilder b = new ByteBuilder();
			CharsetInfo utf8 = CharsetInfo.forIndex(UTF8_GENERAL_CI);
			for (String s : new String[] { "def", db, field.getTable(), field.getOriginalTable(), field.getName(), field.getOriginalName() })
			{
				byte[] text = Encoding.getBytes(s == null ? "" : s, utf8.getJavaName());
				b.writeLong(text.length);
				b.writeBytes(text);
			}
			b.writeByte(0x0c);
			le(b, field.getCharsetIndex(), 2);
			le(b, field.getDisplayLength(), 4);
			b.writeByte(field.getType());
			le(b, field.getFlags(), 2);
			b.writeByte(field.getDecimals());
			b.writeBytes(new byte[2]);
			return packet(seq, b);
		}
		catch (IOException e)
		{
			throw new ExtensionException(e);
		}
	}

	private byte[] okPacket(byte seq, int affectedRows)
	{
		ByteBuilder b = new ByteBuilder();
		b.appendByte((byte)0);
		try
		{
			b.writeLong(affectedRows);
			b.writeLong(0);
		}
		catch (IOException e)
		{
			throw new ExtensionException(e);
		}
		le(b, STATUS_AUTOCOMMIT, 2);
		le(b, 0, 2);
		return packet(seq, b);
	}

	private byte[] eofPacket(byte seq)
	{
		ByteBuilder b = new ByteBuilder();
		b.appendByte((byte)0xfe);
		le(b, 0, 2);
		le(b, STATUS_AUTOCOMMIT, 2);
		return packet(seq, b);
	}

	/** An ERR packet: 0xff, error number, '#' and the SQL state, message. */
	public byte[] buildErrorPacket(byte seq, ExceptionUtil error)
	{
		ByteBuilder b = new ByteBuilder();
		b.appendByte((byte)0xff);
		le(b, error.getCode(), 2);
		b.appendBytes(Encoding.toBytes("#" + error.getSqlState()));
		b.appendBytes(Encoding.getBytes(error.getMessage() == null ? "" : error.getMessage(), "UTF-8"));
		return packet(seq, b);
	}

	/** The payload length and sequence number of the packet at the start of the buffer; a partial header is taken as
	 * a packet still longer than the buffer. */
	public void parseHeader(byte[] packet, int[] dataLen) throws SqlException
	{
		if (packet.length < 4)
		{
			dataLen[0] = packet.length;
			return;
		}
		dataLen[0] = (packet[0] & 0xff) | (packet[1] & 0xff) << 8 | (packet[2] & 0xff) << 16;
		dataLen[1] = packet[3];
	}

	/** Appends a little-endian number of size bytes. */
	private static void le(ByteBuilder b, int value, int size)
	{
		for (int i = 0; i < size; i++)
			b.appendByte((byte)(value >> 8 * i));
	}

	private static byte[] packet(byte seq, ByteBuilder payload)
	{
		return packet(seq, payload.toByteArray());
	}

	private static byte[] packet(byte seq, byte[] payload)
	{
		byte[] p = new byte[payload.length + 4];
		p[0] = (byte)payload.length;
		p[1] = (byte)(payload.length >> 8);
		p[2] = (byte)(payload.length >> 16);
		p[3] = seq;
		System.arraycopy(payload, 0, p, 4, payload.length);
		return p;
	}

	public void dispose()
	{
		java.util.Arrays.fill(scramble, (byte)0);
	}
}
