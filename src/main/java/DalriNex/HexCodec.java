package DalriNex;

/**
 * Encodes bytes to text formats: the input is set, convert runs, the output is read.
 * Formats: 1 = Base64, 8 = hex.
 */
class HexCodec
{
	static final int FORMAT_BASE64 = 1;
	static final int FORMAT_HEX = 8;
	static final int ACTION_ENCODE = 2;

	int format = FORMAT_BASE64;
	private byte[] input = new byte[0];
	private byte[] output = new byte[0];

	HexCodec(Object owner, Object lock)
	{
	}

	void setInput(byte[] value)
	{
		input = value != null ? value : new byte[0];
	}

	byte[] getOutput()
	{
		return output;
	}

	/** Encodes the input in the format (action 2) or decodes it (any other action). */
	void convert(int action) throws ExtensionException
	{
		boolean encode = action == ACTION_ENCODE;
		try
		{
			if (format == FORMAT_BASE64)
				output = encode ? java.util.Base64.getEncoder().encode(input) : java.util.Base64.getMimeDecoder().decode(input);
			else if (format == FORMAT_HEX)
				output = encode ? Encoding.toBytes(java.util.HexFormat.of().withUpperCase().formatHex(input))
					: java.util.HexFormat.of().parseHex(Encoding.toText(input));
			else
				throw new ExtensionException(201, "Unsupported format: " + format);
		}
		catch (IllegalArgumentException e)
		{
			throw new ExtensionException(e, 202, "Invalid input: " + ExtensionException.describe(e));
		}
	}

	/** The byte of the two hex digits at pos. */
	static byte parseHexByte(byte[] data, int pos)
	{
		return (byte)Integer.parseInt(new String(data, pos, 2, java.nio.charset.StandardCharsets.ISO_8859_1), 16);
	}
}
