/*
 * Callback for status codes, optionally with a message and data bytes.
 */
package DalriNex;

public interface StatusHandler {

	public abstract void handleStatus(int code, String message);

	public abstract void handleStatus(int code, String message,
			byte[] data);

	public abstract void handleStatus(int code);

}
