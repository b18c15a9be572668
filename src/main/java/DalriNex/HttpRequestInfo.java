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

	/** The address of the request without its query. */
	public String getUrl()
	{
		return request.getRequestURL().toString();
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

	/** The names of the request's parameters (none once the query is cleared). */
	public String[] getParameterNames()
	{
		return queryCleared ? new String[0] : request.getParameterMap().keySet().toArray(new String[0]);
	}

	public String[] getParameterValues(String name)
	{
		String[] values = queryCleared ? null : request.getParameterValues(name);
		return values == null ? new String[0] : values;
	}

	/** An attribute of the request, or null. */
	public String getAttribute(String name)
	{
		Object value = request.getAttribute(name);
		return value == null ? null : value.toString();
	}

	/** The path of the request below the host: "/db.rsd/@token/x". */
	public String getPath()
	{
		return request.getRequestURI();
	}

	/** The path the scripts are served under: the context and servlet path. */
	public String getBasePath()
	{
		return request.getContextPath() + request.getServletPath();
	}
}
