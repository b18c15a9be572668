/*
 * Wraps a MarkupEngine set up for non-validating output with CRLF line breaks, tab indentation and
 * an empty encoding, and exposes its element, attribute, namespace and output calls. Each
 * delegating method passes its arguments straight through and rethrows any ExtensionException as a
 * new ExtensionException built from it. This object is also the engine's EventSink, and onEvent
 * forwards events to an optional listener that setListener can replace at any time.
 */
package DalriNex;

import java.io.OutputStream;

public class MarkupWriter implements EventSink
{
	private MarkupEngine writer = null;
	private EventSink listener = null;

	public MarkupWriter()
	{
		// Creates a writer with no listener, so events are dropped until setListener supplies one.
		this(null);
	}
	
	public MarkupWriter(EventSink listener)
	{
		this.listener = listener;

		try
		{
			// Both constructor arguments are this object, which is the EventSink whose onEvent
			// relays to the listener.
			writer = new MarkupEngine(this, this);
			// configuring is true only while the defaults below are applied, and it is cleared
			// after the try block even if one of those setters throws.
			writer.configuring = true;			
			writer.setValidating(false);
			writer.setLineBreak("\r\n");
			writer.setIndent("\t");
			writer.setEncoding("");
		}catch(ExtensionException e)
		{
		}
		
		writer.configuring = false;
	}

	public void setListener(EventSink listener)
	{
		// Takes effect for the next event; passing null stops forwarding.
		this.listener = listener;
	}

	public String getLineBreak()
	{
		return writer.getLineBreak();
	}

	public void setLineBreak(String value)
	{
		try
		{
			writer.setLineBreak(value);
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public String getIndent()
	{
		return writer.getIndent();
	}

	public void setIndent(String value)
	{
		try
		{
			writer.setIndent(value);
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public byte[] getOutputData()
	{
		return writer.getOutputData();
	}

	public String getEncoding()
	{
		return writer.getEncoding();
	}

	public void setEncoding(String value)
	{
		try
		{
			writer.setEncoding(value);
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void endElement()
	{		
		try
		{
			writer.endElement();
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}

	}

	public String lookupPrefix(String namespace)
	{
		try
		{
			return writer.lookupPrefix(namespace);
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void flush()
	{
		try
		{
			writer.flush();
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void close()
	{
		try
		{
			writer.close();
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void setOutputStream(OutputStream stream)
	{
		try
		{
			writer.setOutputStream(stream);
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void addNamespace(String namespace, String prefix)
	{
		try
		{
			writer.addNamespace(namespace, prefix);
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void startElement(String prefix, String name, String namespace)
	{
		try
		{
			writer.startElement(prefix, name, namespace);
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void openElement(String name)
	{
		try
		{
			writer.openElement(name);
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void writeText(String value)
	{
		try
		{
			writer.writeText(value);
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void writeAttribute(String namespace, String prefix, String value)
	{
		try
		{
			writer.writeAttribute(namespace, prefix, value);
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void declareNamespace(String namespace)
	{
		try
		{
			writer.declareNamespace(namespace);
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void closeElement(String name)
	{
		try
		{
			writer.closeElement(name);
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void writeValue(String value, boolean escape, boolean newLine)
	{
		try
		{
			writer.writeValue(value, escape, newLine);
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void reset()
	{
		try
		{
			// reset is the only delegating method that checks for a null engine before calling it.
			if(writer != null)
				writer.reset();
		}catch(ExtensionException e)
		{
			throw new ExtensionException(e);
		}
	}

	public void onEvent(int type, String msg)
	{
		// With no listener set, events are discarded.
		if(this.listener != null) {
			this.listener.onEvent(type, msg);
		}		
	}



}
