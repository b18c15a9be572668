package DalriNex;

/** The events a client component reports to its owner (WhoisClient and its listener). */
interface ClientEvents
{
	void onStatus(int code, String message);
	void onTrace(String line, int lineType, String message);
	void onWarning(int code, String message);
	void onError(int code, String message);
}
