package DalriNex;

/** A keyword inside rsb:call that runs when the operation fails (as rsb:catch); it tells whether it handled the error. */
interface ErrorHandler extends ScriptElement
{
	void setError(DataException error);
	boolean isHandled();
}
