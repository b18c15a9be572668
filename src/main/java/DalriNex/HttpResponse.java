package DalriNex;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** One HTTP exchange: the request as the engine reads it and the response it writes. */
class HttpResponse
{
	private final HttpRequestInfo request;
	private final HttpResponseWrapper response;

	public HttpResponse(HttpServletRequest request, HttpServletResponse response)
	{
		this.request = new HttpRequestInfo(request);
		this.response = new HttpResponseWrapper(response);
	}

	public HttpRequestInfo getRequest()
	{
		return request;
	}

	public HttpResponseWrapper getResponse()
	{
		return response;
	}
}
