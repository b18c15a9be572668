package DalriNex;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** One HTTP exchange: the request as the engine reads it and the response it writes. */
class HttpResponse
{
	private final HttpRequestInfo request;
	private final HttpResponseWrapper response;
	private final HttpServletRequest servletRequest;
	private final File root;

	/** The exchange of a request for a script of the data folder root. */
	public HttpResponse(HttpServletRequest request, HttpServletResponse response, File root)
	{
		this.request = new HttpRequestInfo(request);
		this.response = new HttpResponseWrapper(response);
		this.servletRequest = request;
		this.root = root;
	}

	/** The user the request is authenticated as, or null. */
	public String getUser()
	{
		return servletRequest.getRemoteUser();
	}

	public boolean isInRole(String role)
	{
		return servletRequest.isUserInRole(role);
	}

	/** The file path of an application path: "~/events" is the events folder of the data folder. */
	public String mapPath(String path)
	{
		return new File(root, path.startsWith("~/") ? path.substring(2) : path).getPath();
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
