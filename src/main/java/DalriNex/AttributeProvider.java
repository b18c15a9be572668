package DalriNex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Attributes of a statement by name, rendered over a filter context: its query text and parameter values. */
abstract class AttributeProvider
{
	public List<String> getAttributeNames()
	{
		return new ArrayList<String>(Arrays.asList("ParameterValues", "Query", "isInsert"));
	}

	public String getAttribute(String attrName, FilterContext iec) throws DataException
	{
		throw ErrorFactory.create("rsb:query", "Unknown attribute: [{0}].", attrName);
	}
}
