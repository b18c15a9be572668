package DalriNex;

/**
 * Writes the result rows of an OData action (a .rsb posted to) as OData V2 verbose JSON: {"d":{"results":[...]}},
 * each row of the type Internal&lt;container&gt;Schema.&lt;action&gt;Output, as AtomFeedWriter types them in Atom.
 */
public class ODataActionJsonWriter extends ODataJsonWriter
{
	public ODataActionJsonWriter()
	{
	}

	protected void readContext(RsbItem input)
	{
		super.readContext(input);
		typeName += "Output";
		method = "";
		keyName = null;
		single = false;
		noContent = false;
	}
}
