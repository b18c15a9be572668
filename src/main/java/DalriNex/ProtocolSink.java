/*
 * Declares eleven protocol event callbacks that an implementer must all provide. The parameters
 * carry no names, so their meaning rests with callers and implementers.
 */
package DalriNex;

/**
 * A receiver interface providing callbacks for protocol events.
 */
public interface ProtocolSink 	
{
	void onText(int param1, String param2);

	void onNamedValue(String param1, int param2, String param3);

	void onIndexedText(int param1, String param2);

	void onCode(int param1);

	void onTaggedText(int param1, String param2);

	void onPair(String param1, String param2);

	void onFlags(String param1, boolean[] param2);

	void onRowFlagged(String param1, String param2, String param3, String param4, String param5,
		boolean param6);

	void onCount(int param1);

	void onTriple(String param1, int param2, String param3);

	void onBinary(int param1, long param2, int param3, byte[] param4);
	
}
