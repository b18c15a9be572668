/*
 * Exposes the current HTTP response as the _response item. Reads return the redirect target and
 * buffering state; writes add headers, set the status code and message, redirect, toggle buffering
 * or send a file. The response is looked up once when the item is built, and each operation does
 * nothing when there was none. Attribute names may carry a prefix before a colon, and only the
 * "header" prefix changes what a write does.
 */
package DalriNex;

import java.io.IOException;
import java.util.Vector;

class ResponseVariables extends AbstractItem
{
	public static final String RESPONSE_NAME = "_response";
	public String scope = "*";

	private Connection3 context = null;
	private HttpResponse session = null;

	public ResponseVariables(Connection3 context)
	{
		this.context = context;
		// Captured once at construction, so an item built outside a request has no response to act
		// on.
		this.session = HttpContext.current();

		itemName = RESPONSE_NAME;
	}

	@Override
	public RsbItem subset(String scope, boolean clear)
	{
		// The subset is a fresh item on the same context carrying the given scope; the clear flag
		// is not used.
		ResponseVariables container = new ResponseVariables(this.context);
		container.scope = scope;
		return container;
	}

	@Override
	public String resolveAttr(String fullName, boolean clear)
	{
		String rc = null;
		String name = fullName;

		int index = name.indexOf(':');
		if (index != -1)
		{
			// The prefix is split off and dropped, so "x:redirect" reads the same as "redirect".
			String prefix = name.substring(0, index).toLowerCase();
			name = name.substring(index + 1);
		}

		// redirect attribute
		if (name.equals("redirect"))
		{
			if (session != null)
			{
				rc = this.session.getResponse().getRedirect();
			}
		}
		else if (name.equals("buffer"))
		{
			if (session != null)
			{
				// Buffering state is returned as the text "true" or "false".
				rc = "" + this.session.getResponse().isBuffered();
			}
		}

		return rc;
	}

	@Override
	public Vector collect(String scope, boolean searchScope)
	{
		if (scope == null)
		{
			scope = "*";
		}

		Vector vec = new Vector();
		String scopeValue = "";
		// The same four names are returned whatever scope is asked for.
		String[] names = {"writefile", "header", "redirect", "statuscode"};
		for (int j = 0; j < names.length; j++)
		{
			vec.add(names[j]);
		}
		return vec;
	}

	@Override
	public void setAttrChecked(String name, String value) throws DataException
	{
		String prefix = "";
		String localName = name;
		Object matches = null;

		int index = name.indexOf(':');
		if (index != -1)
		{
			prefix = name.substring(0, index).toLowerCase();
			name = name.substring(index + 1);
		}

		// response header.
		if (prefix.equals("header"))
		{
			if (this.session != null)
			{
				this.session.getResponse().addHeader(name, value);
			}
		}

		// statuscode
		if (name.equals("statuscode"))
		{
			if (this.session != null)
			{
				// The value is parsed as a long and narrowed to int for the status code.
				this.session.getResponse().setStatusCode((int) ValueParser.parseLong(value));
			}
		}
		else if (name.equals("statusdescription"))
		{
			if (this.session != null)
			{
				this.session.getResponse().setStatusMessage(value);
			}
		}
		else if (name.equals("redirect"))
		{
			if (this.session != null)
			{
				try
				{
					this.session.getResponse().redirect(value);
				}
				catch (IOException e)
				{
					throw new DataException("_response.redirect",
							"Could not redirect."
									+ ExtensionException.describe(e));
				}
			}
		}
		else if (name.equals("writefile"))
		{
			if (this.session != null)
			{
				// The file path is resolved against the script context before it is written to the
				// response.
				String temp = StringListUtil.resolveFile(context, value);
				try
				{
					this.session.getResponse().writeFile(temp);
				}
				catch (IOException e)
				{
					throw new DataException("_response.writefile",
							"Could not write the file to response."
									+ ExtensionException.describe(e));
				}
			}
		}
		else if (name.equals("buffer"))
		{
			if (this.session != null)
			{
				this.session.getResponse().setBuffered(ValueParser.parseBoolean(value));
			}
		}
	}
}
