package DalriNex;

/** Receives the errors a component reports (NtpClient). */
interface ErrorListener
{
	void onError(int code, String message);
}
