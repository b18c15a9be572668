package DalriNex;

/**
 * A callback which is notified with a value kind and an index.
 */
public interface ValueCallback
{
	/**
	 * Fired for a value.
	 * 
	 * @param kind The kind of notification.
	 * @param index The index of the value.
	 */
	void onValue(String kind, int index);
}
