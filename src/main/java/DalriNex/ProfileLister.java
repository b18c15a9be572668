/*
 * Lists the attributes of the "_profile" item together with the connectors and operations whose
 * rsb:source mentions them. execute first loads every profile attribute into entriesByName. It
 * then calls rsbListOperations with itself as the callback, and for each operation addRow tags the
 * matching entries, or collects unknown names in sourceEntries. Entries whose name matches the
 * mask, ignoring case, are written one record each in name order. With source "missing", only the
 * names that operations use but the profile lacks are written.
 */
package DalriNex;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class ProfileLister implements ProfileSource, Context
{
	/**
	 * Outputs whose names end in # are written once per connector or operation in execute.
	 */
	public String getDescription()
	{
		return "<rsb:info desc='Shows the attributes held in the profile.'>" +
		"<ns prefix='rsb' name='http://www.vendor.example/ns?RsbOps/v2/'/>" +
		"<input name=mask desc='The pattern to use to filter profile attributes.' default='*'/>" +
		"<input name=source desc='The profile to be listed.' values='set, missing' default='set'/>" +
		"<output name=name desc='The name of the profile attribute.'/>" +
		"<output name=value desc='The current value of the profile attribute.'/>" +
		"<output name=connector# desc='The connectors that use this profile entry.'/>" +
		"<output name=operation# desc='The operations that use this profile entry.'/>" +
		"</rsb:info>";
	}

	/**
	 * Both maps are sorted by attribute name, which gives the output its order. sourceEntries
	 * holds names that operations reference but the profile does not define. Both maps are fields,
	 * so they outlive a single call to execute.
	 */
	SortedMap entriesByName = new TreeMap();
	SortedMap sourceEntries = new TreeMap();

	public void execute(RequestContext ctx) throws DataException
	{
		Connection3 connection = ((RssSession)ctx).getSession();
		String mask = ctx.getParam("mask");
		String source =ctx.getParam("source");

		RsbItem profItem = connection.getItem("_profile");

		Vector attrNames = profItem.collect("*", false);

		for (int i = 0;i < attrNames.size(); i++)
		{
			ProfileEntry entry = new ProfileEntry();

			String attr = (String) attrNames.get(i);

			entry.name = attr;
			entry.value = profItem.getAttrValue(attr);

			entriesByName.put(attr, entry);
		}

		// addRow is called back for every operation listed
		((RssSession)ctx).call("rsbListOperations?listsource=true", null, this, null);

		// Any value other than "missing" keeps the full profile list, including the uses attached
		// by addRow.
		if (source.equals("missing"))
			entriesByName = new TreeMap(sourceEntries);

		for (Object entry: entriesByName.values())
		{
			if (WildcardMatcher.matchesIgnoreCase(((ProfileEntry)entry).name, mask))
			{
				ctx.putValue("name", ((ProfileEntry)entry).name);
				ctx.putValue("value", ((ProfileEntry)entry).value);

				// addRow adds a connector and an operation together, so the k-th connector# and
				// the k-th operation# describe the same use.
				for (int k = 0; k < ((ProfileEntry)entry).connectors.size(); k++)
					ctx.putValue("connector#", (String)((ProfileEntry)entry).connectors.get(k));

				for (int k = 0; k < ((ProfileEntry)entry).operations.size(); k++)
					ctx.putValue("operation#", (String)((ProfileEntry)entry).operations.get(k));

				ctx.nextRecord();
			}
		}
	}

	public void addRow(SchemaRow operation) throws DataException
	{
		String source = operation.get("rsb:source");

		if (source != null)
		{
			Vector attrNames = StringListUtil.split(source, null);

			for (int i = 0;i < attrNames.size(); i++)
			{
				ProfileEntry entry;

				// The profile map is searched first and the missing map second, and a new entry is
				// created only when neither has the name, so repeated uses of a name build up on
				// one entry.
				if ((entry = (ProfileEntry)entriesByName.get(attrNames.get(i))) == null)
				{
					if ((entry = (ProfileEntry)sourceEntries.get(attrNames.get(i))) == null)
					{
						entry = new ProfileEntry();
						sourceEntries.put(attrNames.get(i), entry);
					}
				}

				// An entry created here keeps the default empty value, since it has no profile
				// attribute behind it.
				entry.name = (String)attrNames.get(i);
				entry.connectors.add(operation.get("rsb:connector"));
				entry.operations.add(operation.get("rsb:shortname"));
			}
		}
	}

	class ProfileEntry
	{
		public ArrayList connectors = new ArrayList();
		public ArrayList operations = new ArrayList();
		public String value = "";
		public String name = "";
	}
}
