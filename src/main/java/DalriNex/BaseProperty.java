package DalriNex;

/** A typed value of a property stream: it writes itself as its type, its length and its bytes. */
abstract class BaseProperty
{
	/** The type code written before the value. */
	int valueType;

	public abstract void write(PropertyStream str) throws ExtensionException;

	/** Reads the value; the stream is just past its type code. */
	public abstract void read(PropertyStream str) throws ExtensionException;

	/** Ends the reading of a value: skips its padding to the next four-byte boundary. */
	protected void finishRead(PropertyStream str) throws ExtensionException
	{
		str.align();
	}
}
