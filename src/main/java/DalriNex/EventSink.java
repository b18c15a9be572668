/*
 * Callback that receives an event as an int and a string.
 */
package DalriNex;

public abstract interface EventSink {
	public abstract void onEvent(int paramInt, String paramString);
}
