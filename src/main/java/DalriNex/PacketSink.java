/*
 * Receives outgoing packet pieces: named typed values, status codes with or without text, tags,
 * and number triples.
 */
package DalriNex;

public interface PacketSink
{
	public void writeNamedValue(String name, int valueType, String value);

	public void writeStatus(int status);

	public void writeStatusText(int status, String text);

	public void writeTagText(int tag, String text);

	public void writeTag(int tag);

	public void writeNumbers(int n, long n1, int n2);
}
