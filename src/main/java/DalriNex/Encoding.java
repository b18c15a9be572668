package DalriNex;

/**
 * Static byte and text helpers: conversions between strings and bytes, copies and slices of arrays, hex and PEM.
 */
final class Encoding
{
	private Encoding() {}

	static final byte[] EMPTY = new byte[0];

	/** The bytes of a text, one byte a char (ISO-8859-1), so that bytes round-trip through toText. */
	static byte[] toBytes(String text)
	{
		return text == null ? new byte[0] : text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	static String toText(byte[] data)
	{
		return data == null ? "" : decode(data, 0, data.length);
	}

	static String decode(byte[] data, int off, int len)
	{
		return new String(data, off, len, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/** The text in the named charset (ISO-8859-1 when null). */
	static String decode(byte[] data, int off, int len, String charset) throws ExtensionException
	{
		try
		{
			return charset == null ? decode(data, off, len) : new String(data, off, len, charset);
		}
		catch (java.io.UnsupportedEncodingException ex)
		{
			throw new ExtensionException(ex);
		}
	}

	/** The bytes of a text in the named charset (ISO-8859-1 when null). */
	static byte[] getBytes(String text, String charset) throws ExtensionException
	{
		try
		{
			return charset == null || text == null ? toBytes(text) : text.getBytes(charset);
		}
		catch (java.io.UnsupportedEncodingException ex)
		{
			throw new ExtensionException(ex);
		}
	}

	/** A copy of len bytes of data at off. */
	static byte[] copyOf(byte[] data, int off, int len)
	{
		return java.util.Arrays.copyOfRange(data, off, off + len);
	}

	/** The low size bytes of value, big-endian. */
	static byte[] longToBytes(long value, int size)
	{
		byte[] data = new byte[size];
		for (int i = size - 1; i >= 0; i--, value >>= 8)
			data[i] = (byte) value;
		return data;
	}

	/** The unsigned big-endian number in len bytes of data at off. */
	static long readUnsigned(byte[] data, int off, int len)
	{
		long value = 0;
		for (int i = 0; i < len; i++)
			value = (value << 8) | (data[off + i] & 0xff);
		return value;
	}

	static boolean isEmpty(String text)
	{
		return text == null || text.length() == 0;
	}

	static String[] split(String text, String separator)
	{
		return split(text, separator, false, true);
	}

	/** The parts of text between separators; trimmed if trim, empty parts left out unless keepEmpty. */
	static String[] split(String text, String separator, boolean trim, boolean keepEmpty)
	{
		java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
		if (isEmpty(text)) return new String[0];
		int start = 0;
		while (start <= text.length())
		{
			int end = text.indexOf(separator, start);
			if (end < 0) end = text.length();
			String part = text.substring(start, end);
			if (trim) part = part.trim();
			if (keepEmpty || part.length() > 0) parts.add(part);
			start = end + separator.length();
		}
		return parts.toArray(new String[0]);
	}

	/** The text cut to its last length chars, or padded with '0' in front to length. */
	static String fitToLength(int length, String text)
	{
		if (text.length() >= length) return text.substring(text.length() - length);
		StringBuilder sb = new StringBuilder();
		for (int i = text.length(); i < length; i++) sb.append('0');
		return sb.append(text).toString();
	}

	/** The text of all of data in the named charset; "" for null. */
	static String decode(byte[] data, String charset) throws ExtensionException
	{
		return data == null ? "" : decode(data, 0, data.length, charset);
	}

	/** Upper-case hex of len bytes of data at off. */
	static String toHexString(byte[] data, int off, int len)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len; i++) sb.append(String.format("%02X", data[i] & 0xff));
		return sb.toString();
	}

	/** Bytes as Base64 text (no line breaks). */
	static String toBase64(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/** Base64 text (line breaks allowed) to bytes. */
	static byte[] decodeBase64(byte[] text)
	{
		return java.util.Base64.getMimeDecoder().decode(text);
	}

	/** Whether data holds a byte that is not printable ASCII or white space (so is not base64 or PEM text). */
	static boolean isBinary(byte[] data)
	{
		for (byte b : data)
			if ((b < 32 || b > 126) && b != '\r' && b != '\n' && b != '\t') return true;
		return false;
	}

	/** PEM text of der under label: dashes (count), header lines (already ended), base64 lines of lineLength chars. */
	static byte[] wrapPem(byte[] der, String label, int dashes, int lineLength, String headers)
	{
		String dash = "-----".substring(0, dashes);
		String body = java.util.Base64.getMimeEncoder(lineLength, "\r\n".getBytes()).encodeToString(der);
		return toBytes(dash + "BEGIN " + label + dash + "\r\n" + headers + body + "\r\n" + dash + "END " + label + dash + "\r\n");
	}

	static byte[] toPem(byte[] der, String label)
	{
		return wrapPem(der, label, 5, 64, "");
	}

	/** Text form of a binary GUID (the first three fields little-endian, as Windows writes them). */
	static String formatGuid(byte[] guid)
	{
		return String.format("%08x-%04x-%04x-%s-%s", readUnsignedLE(guid, 0, 4), readUnsignedLE(guid, 4, 2),
			readUnsignedLE(guid, 6, 2), toHexString(guid, 8, 2), toHexString(guid, 10, 6)).toLowerCase();
	}

	static byte[] parseGuid(String text)
	{
		String hex = text.replace("{", "").replace("}", "").replace("-", "");
		byte[] guid = new byte[16];
		for (int i = 0; i < 16; i++) guid[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		byte[] fixed = guid.clone();
		writeUnsignedLE(readUnsigned(fixed, 0, 4), guid, 0, 4);
		writeUnsignedLE(readUnsigned(fixed, 4, 2), guid, 4, 2);
		writeUnsignedLE(readUnsigned(fixed, 6, 2), guid, 6, 2);
		return guid;
	}

	/** The unsigned little-endian number in len bytes of data at off. */
	static long readUnsignedLE(byte[] data, int off, int len)
	{
		long value = 0;
		for (int i = len - 1; i >= 0; i--) value = (value << 8) | (data[off + i] & 0xff);
		return value;
	}

	static void writeUnsignedLE(long value, byte[] data, int off, int len)
	{
		for (int i = 0; i < len; i++) data[off + i] = (byte)(value >>> (8 * i));
	}
}
