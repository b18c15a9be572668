package DalriNex;

import java.util.Hashtable;
import java.util.Vector;

/** Resolves values by name from a source of settings such as "name=value;other=value". */
class ValueResolver
{
	private final Vector pairs;

	public ValueResolver(String source)
	{
		pairs = NameValuePair2.parse(source == null ? "" : source, ';');
	}

	/** The value of a name in the source, or null where it has none. */
	public String resolve(String name)
	{
		String value = NameValuePair2.findValue(pairs, name);
		return value.length() == 0 ? null : value;
	}

	/** All the values of the source, by name. */
	public Hashtable resolve()
	{
		Hashtable values = new Hashtable();
		for (int i = 0; i < pairs.size(); i++)
		{
			NameValuePair2 pair = (NameValuePair2)pairs.elementAt(i);
			if (pair.getName() != null && pair.getValue() != null) values.put(pair.getName(), pair.getValue());
		}
		return values;
	}
}
