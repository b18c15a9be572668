/*
 * Callback interface for writing named values: indexed strings, boolean arrays, byte arrays, blobs
 * with type, encoding and label, headers and plain attributes.
 */
package DalriNex;

public interface TextOutputSink
{
	void writeString(String name, int index, String value);

	void writeBooleanArray(String name, int index, boolean values[]);

	void writeByteArray(String name, byte data[], boolean flag);

	void writeStringAt(String name, int index, String value);

	void writeStringIndexed(String name, int index, String value);

	void writeHeader(String name);

	void writeBlob(String name, byte data[], String type, 
			String encoding, String label, boolean flags[]);

	void writeAttribute(String name, String value);
}
