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

		// the response's headers; the request's show through them ([_httpheaders.Authorization]) and are not sent back
		RsbItem headers = new RsbItem();
		RsbItem requestHeaders = new RsbItem();
		for (Enumeration names = req.getHeaderNames(); names.hasMoreElements(); )
		{
			String name = (String)names.nextElement();
			// the request's Content-Type and Content-Length tell of its body, not of the response
			if (!name.toLowerCase().startsWith("content-")) requestHeaders.putAttr(name, req.getHeader(name));
		}
		headers.attach(requestHeaders);
		FormatterDispatcher feed = new FormatterDispatcher(null);
		boolean[] wrote = new boolean[1];
		QueryRunner sink = (c, item) -> {
			wrote[0] = true;
			feed.execute(c, item);
		};
		Connection3 c = new Connection3(folder, new RsbItem(), sink, new OutputStream()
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
		boolean template = c.resolveScript(script) != null && !script.equals(model);
		c.setItem("_httpheaders", headers);
		HttpContext.set(new HttpResponse(req, resp, folder));
		c.setObject("http.service", new HttpServiceContext(req, resp));
		c.setItem(ResponseVariables.RESPONSE_NAME, new ResponseVariables(c));
		try
		{
			RsbItem input = new ParameterInputBuilder().buildInput(c, new HttpRequestInfo(req));
			String format = null;
			Vector names = input.findAll("*");
			for (int i = 0; i < names.size(); i++)
			{
				String name = (String)names.elementAt(i);
				// ?@json, ?@csv, ?@wsdl...: the format of the response; ?@info asks for the info of the script in the feed
				if (name.startsWith("@") && !name.equals("@info")) format = name.substring(1);
				if (name.startsWith("$")) input.putAttr("odata:" + name.substring(1), input.getAttrValue(name));
			}
			input.putAttr("data:httpmethod", req.getMethod());
			if (req.getQueryString() != null) input.putAttr("odata:query", req.getQueryString());
			if (req.getContentLength() != 0 && !req.getMethod().equals("GET"))
			{
				input.putAttr("odata:postdata", new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
				// posted JSON: the inputs of an action
				if (req.getContentType() != null && req.getContentType().contains("json")) input.putAttr("json:postdata", input.getAttrValue("odata:postdata"));
			}
			if (c.resolveScript(script) == null && c.getOperations().get(script) == null) throw new DataException("rsb:script", "The script " + script + " could not be found.");
			c.enterScript(script);
			c.settings.format = format != null ? format : script.equals(model) && input.getAttrValue("@info") == null ? "odata" : null;
			c.invoke(script, null, null, null, null);
			// a script other than the model writes a feed only where it wrote rows or an info; else its template text is the response
			if (!template || wrote[0] || c.settings.output != null) feed.finish(c);
		}
		catch (DataException ex)
		{
			if (!"rsb:script".equals(ex.getCode()) && (!template || wrote[0]))
			{
				try
				{
					feed.writeError(c, ex);
					feed.finish(c);
				}
				catch (DataException ex2)
				{
					resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					resp.getOutputStream().write(StringUtil.toBytes(ex2.getCode() + ": " + ex2.getMessage()));
				}
			}
			else
			{
				resp.setStatus("rsb:script".equals(ex.getCode()) ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_BAD_REQUEST);
				resp.setContentType("text/plain;charset=utf-8");
				resp.getOutputStream().write(StringUtil.toBytes(ex.getCode() + ": " + ex.getMessage()));
			}
		}
		finally
		{
			c.outputStream.flush();
			HttpContext.set(null);
		}
	}
}
