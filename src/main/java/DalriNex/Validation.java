package DalriNex;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** Checks of the parsed nodes of a script. */
final class Validation
{
	private Validation() {}

	/** Throws where the source of a keyword is not well-formed XML. */
	static void validate(String source) throws SourceLocationException
	{
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(source)), new DefaultHandler());
		}
		catch (Exception ex)
		{
			throw new SourceLocationException("rsb:syntax", "The keyword is not well-formed: " + ExtensionException.describe(ex) + "\n" + source, null);
		}
	}

	/** Throws where a keyword that must stand inside another stands at the top of the script. */
	static void requireParent(ParsedTokens parent) throws SourceLocationException
	{
		if (parent == null || parent.tagName == null)
			throw new SourceLocationException("rsb:syntax", "This keyword must stand inside another keyword.", parent);
	}
}
