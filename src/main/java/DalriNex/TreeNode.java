package DalriNex;

/** A part of a settings tree, read from the current element of a navigator. */
class TreeNode
{
	private final String tree;
	protected final String xpath;

	public TreeNode(String tree, XmlNavigator navigator)
	{
		this.tree = tree;
		this.xpath = navigator.getXPath();
	}

	/** The name of the tree the node belongs to. */
	public String getTree()
	{
		return tree;
	}
}
