package DalriNex;

import java.io.File;
import java.io.OutputStream;

/** The service of a data folder: where its scripts are, its events, and new requests over it. */
class QuerySource
{
	public final String rootPath;
	/** The realm of a request that names no auth token. */
	public final String defaultRealm = "";
	public final EventManager events;

	public QuerySource(File folder)
	{
		rootPath = folder.getAbsolutePath();
		events = new EventManager(this);
	}

	public String getBasePath()
	{
		return rootPath;
	}

	/** A new request over the data folder whose rows go to writer. */
	public RequestContext createRequest(QueryRunner writer, RsbItem input, OutputStream output)
	{
		return new RssSession(new Connection3(new File(rootPath), input != null ? input : new RsbItem(), writer, output));
	}

	/** Makes a row the input of the request's next call. */
	public void startRequest(RequestContext request, ResultRowImpl row)
	{
		request.getSession().pushInput(row.getRow());
	}
}
