/*
 * Output contract with void write methods for fields, named fields, labels, text, columns in
 * plain, typed, binary and flagged forms, a single flag, flag sets with bytes, descriptions and
 * messages. No method returns a value or declares a checked exception, so callers get no feedback,
 * and implementations deliver all output through side effects.
 */
package DalriNex;

public abstract interface ProtocolWriter {
	public abstract void writeField(int paramInt, String paramString);

	public abstract void writeNamedField(String paramString1, int paramInt,
			String paramString2);

	public abstract void writeLabel(int paramInt, String paramString);

	public abstract void writeText(int paramInt, String paramString);

	public abstract void writeBinaryColumn(int paramInt, String paramString1,
			int paramInt2, String paramString2, String paramString3,
			byte[] paramArrayOfByte);

	public abstract void writeColumn(int paramInt1, String paramString1,
			int paramInt2, String paramString2);

	public abstract void writeTypedColumn(int paramInt1, String paramString1,
			int paramInt2, String paramString2);

	public abstract void writeFlaggedColumn(int paramInt1, String paramString1,
			int paramInt2, String paramString2, boolean[] paramArrayOfBoolean);

	public abstract void writeFlag(int paramInt, String paramString);

	public abstract void writeDescription(int paramInt, String paramString);

	public abstract void writeFlags(byte[] paramArrayOfByte,
			String paramString1, String paramString2, String paramString3,
			boolean[] paramArrayOfBoolean);

	public abstract void writeMessage(String paramString);
}
