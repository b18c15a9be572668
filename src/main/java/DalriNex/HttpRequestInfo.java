package DalriNex;

import javax.servlet.http.HttpServletRequest;

/** The HTTP request that runs a script, as the engine reads it. */
class HttpRequestInfo
{
	private final HttpServletRequest request;
	private boolean queryCleared = false;

	public HttpRequestInfo(HttpServletRequest request)
	{
		this.request = request;
	}

	public String getHeader(String name)
	{
		return request.getHeader(name);
	}

	/** The path below the servlet, without the script's own name: "/Customers('1')" for "/db.rsd/Customers('1')". */
	public String getPathInfo()
	{
		String path = request.getPathInfo();
		if (path == null) return "";
		int pos = path.indexOf('/', 1);
		return pos < 0 ? "" : path.substring(pos);
	}

	public String getMethod()
	{
		return request.getMethod();
	}

	/** Forgets the query string, so that the request's parameters are no longer read from it. */
	public void clearQuery()
	{
		queryCleared = true;
	}

	public String getParameter(String name)
	{
		return queryCleared ? null : request.getParameter(name);
	}
}
