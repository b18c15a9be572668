package DalriNex;

/** The HTTP exchange that the current thread serves, set by the servlet around each request. */
final class HttpContext
{
	private static final ThreadLocal current = new ThreadLocal();

	private HttpContext() {}

	public static HttpResponse current()
	{
		return (HttpResponse)current.get();
	}

	static void set(HttpResponse exchange)
	{
		if (exchange == null) current.remove();
		else current.set(exchange);
	}
}
