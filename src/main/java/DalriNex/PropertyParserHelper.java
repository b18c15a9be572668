package DalriNex;

/** Reads property values from a ParserInput: a missing property reads as "" and an empty number as 0. */
class PropertyParserHelper
{
	String readProperty(ParserInput input, String node, String property)
	{
		try
		{
			input.setCurrentNode(node + property);
			return input.getValue();
		}
		catch (ExtensionException ex)
		{
			return "";
		}
	}

	int toInt(String value)
	{
		return value == null || value.trim().length() == 0 ? 0 : Integer.parseInt(value.trim());
	}
}
