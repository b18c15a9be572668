/*
 * Declares thirteen void callbacks through which codes, messages, flags, byte data, names, counts
 * and sizes are reported to an implementer. No return values flow back to the caller.
 */
package DalriNex;

public interface StatusListener {
	void reportCodeMessage(int errorCode, String message);

	void reportNamedCode(String label, int number, String text);

	void reportWarning(int code, String message);

	void reportStatus(int result);

	void reportError(int errorCode, String formatted);

	void reportNamedText(String label, String formatted);

	void reportFlags(String prefix, boolean[] values);

	void reportRecord(String host, String ip, String peerInfo, String elapsed, String info, boolean buffered);

	void reportBytes(byte[] data, String type, String codec, String hex, boolean[] slices);

	void reportName(String name);

	void reportCount(int index);

	void reportLabeledCode(String label, int value, String text);

	void reportSizes(int reqLen, long dataLen, int pad);
}
