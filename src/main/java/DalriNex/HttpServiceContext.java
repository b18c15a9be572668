package DalriNex;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The servlet request and response of the HTTP exchange a script runs for: the session's object "http.service". */
class HttpServiceContext
{
	private final HttpServletRequest request;
	private final HttpServletResponse response;

	HttpServiceContext(HttpServletRequest request, HttpServletResponse response)
	{
		this.request = request;
		this.response = response;
	}

	public HttpServletRequest getRequest()
	{
		return request;
	}

	public HttpServletResponse getResponse()
	{
		return response;
	}
}
