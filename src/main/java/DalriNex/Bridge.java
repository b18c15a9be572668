package DalriNex;

/** Carries the output of an operation (blobs, text, errors) to a result writer. */
interface Bridge
{
	void writeBlob(byte[] data, String contentType, String tagName, String name, boolean[] top);
	void writeText(String data);
	void writeException(ExtensionException ex, Object err, Object data);
}
