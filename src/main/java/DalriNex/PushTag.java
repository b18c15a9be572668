package DalriNex;

import java.util.Enumeration;

/** rsb:push: writes an item to the output of the running script: the current item, or the one named by item. */
public class PushTag implements ScriptElement
{
	private final ParsedTokens tag;
	private Expression itemName = null;

	public PushTag(ParsedTokens tag) throws SourceLocationException
	{
		this.tag = tag;
		for (Enumeration e = tag.entries.elements(); e.hasMoreElements(); )
		{
			ParsedEntry entry = (ParsedEntry)e.nextElement();
			if (!entry.getName().equalsIgnoreCase("item"))
				throw new SourceLocationException("rsb:push", "Attribute " + entry.getName() + " is not recognized by the push keyword.", tag);
			itemName = new Expression(entry.getValue(), tag);
		}
	}

	public void execute(Connection3 context) throws DataException
	{
		context.setLine(tag.line);
		// a copy: the caller may clear the row it is given, the item keeps its values
		context.pushToScript(RsbItem.cloneItem(itemName == null ? context.getCurrentItem() : context.getItem(itemName.evaluate(context)), true));
	}
}
