package DalriNex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs the scripts of the data folder: a request for /{script}/{path} runs the script on a new session whose input item
 * holds the request's parameters, the OData path, query and posted data, and the HTTP method. The model script runs
 * the OData service over the other scripts.
 */
class ScriptServlet extends HttpServlet
{
	private final File folder;
	private final String model;

	ScriptServlet(File folder, String model)
	{
		this.folder = folder.getAbsoluteFile();
		this.model = model;
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		String path = req.getPathInfo() == null ? "/" : req.getPathInfo();
		int end = path.indexOf('/', 1);
		String script = path.substring(1, end < 0 ? path.length() : end);

		RsbItem input = new RsbItem();
		for (Enumeration names = req.getParameterNames(); names.hasMoreElements(); )
		{
			String name = (String)names.nextElement();
			String[] values = req.getParameterValues(name);
			for (int i = 0; i < values.length; i++) input.putAttr(name + "#", values[i]);
			if (name.startsWith("$")) input.putAttr("odata:" + name.substring(1), values[0]);
		}
		input.putAttr("data:httpmethod", req.getMethod());
		if (req.getQueryString() != null) input.putAttr("odata:query", req.getQueryString());
		if (req.getContentLength() != 0 && !req.getMethod().equals("GET"))
		{
			input.putAttr("odata:postdata", new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		}

		RsbItem headers = new RsbItem();
		FeedWriter[] feed = new FeedWriter[1];
		Connection3[] session = new Connection3[1];
		QueryRunner sink = (c, item) -> {
			if (feed[0] == null) feed[0] = begin(c);
			feed[0].writeItem(c, item);
		};
		session[0] = new Connection3(folder, input, sink, new OutputStream()
		{
			private boolean started = false;

			private void start()
			{
				if (started) return;
				started = true;
				Vector names = headers.findAll("*");
				for (int i = 0; i < names.size(); i++)
				{
					String name = (String)names.elementAt(i);
					resp.setHeader(name, headers.getAttrValue(name));
				}
			}

			public void write(int b) throws IOException
			{
				start();
				resp.getOutputStream().write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException
			{
				start();
				resp.getOutputStream().write(b, off, len);
			}

			public void flush() throws IOException
			{
				start();
				resp.getOutputStream().flush();
			}
		});
		Connection3 c = session[0];
		c.setItem("_httpheaders", headers);
		HttpContext.set(new HttpResponse(req, resp));
		try
		{
			if (c.resolveScript(script) == null) throw new DataException("rsb:script", "The script " + script + " could not be found.");
			c.enterScript(script);
			c.settings.format = "odata";
			if (script.equals(model)) c.invoke("dataservices", null, null, null, null);
			else c.invoke(script, null, null, null, null);
			if (feed[0] == null) feed[0] = begin(c);
			feed[0].finish(c);
		}
		catch (DataException ex)
		{
			if (feed[0] != null)
			{
				feed[0].handleError(c, ex);
			}
			else
			{
				resp.setStatus("rsb:script".equals(ex.getCode()) ? 404 : 400);
				resp.setContentType("text/plain;charset=utf-8");
				resp.getOutputStream().write(StringUtil.toBytes(ex.getCode() + ": " + ex.getMessage()));
			}
		}
		finally
		{
			HttpContext.set(null);
		}
	}

	/** The feed writer of the session's format. */
	private static FeedWriter begin(Connection3 c) throws DataException
	{
		if (!"dsmetadata".equals(c.settings.format)) throw new DataException("format", "Feed formatter " + c.settings.format + " could not be found.");
		FeedWriter writer = new EdmxMetadataWriter();
		writer.begin(c);
		return writer;
	}
}
