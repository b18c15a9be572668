package DalriNex;

/**
 * The parts of an attribute name of the engine: "a" a single value, "a#" (or "a#2") the values of a list, "p:*" every
 * attribute that matches the mask. name is the name as given, key the name that items store it under.
 */
class AttributeMeta
{
	String name;
	String key;
	boolean isVector;
	boolean isHash;

	AttributeMeta(String name)
	{
		this.name = name;
		this.key = RsbItem.baseName(name);
		this.isVector = name.indexOf('#') >= 0;
		this.isHash = name.indexOf('*') >= 0;
	}
}
