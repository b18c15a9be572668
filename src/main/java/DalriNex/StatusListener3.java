/*
 * Callback receiving a numeric status code together with a message.
 */
package DalriNex;

public interface StatusListener3 {
	void onStatus(int status, String message);
}
