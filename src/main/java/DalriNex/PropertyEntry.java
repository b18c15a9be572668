package DalriNex;

/** A <Property name="...">value</Property> of a PropertyCollection. */
class PropertyEntry extends TreeNode
{
	String name;
	String value;

	public PropertyEntry(String tree, XmlNavigator navigator)
	{
		super(tree, navigator);
		name = navigator.getElement().getAttribute("name");
		value = navigator.getElement().getTextContent();
	}
}
