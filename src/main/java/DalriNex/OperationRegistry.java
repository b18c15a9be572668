package DalriNex;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** The operations that a session of the engine can run by name, as entries. */
class OperationRegistry
{
	private OperationEntry[] entries = new OperationEntry[0];

	/** Reads the operations registered in a session; sorted, in the order of their short names. */
	public void load(Connection3 session, boolean sorted)
	{
		Hashtable operations = session.getOperations();
		Vector list = new Vector();
		for (Enumeration e = operations.keys(); e.hasMoreElements(); )
		{
			String shortName = (String)e.nextElement();
			Class type = (Class)operations.get(shortName);
			list.add(new OperationEntry(type.getName(), shortName, type.getPackage().getName()));
		}
		entries = (OperationEntry[])list.toArray(new OperationEntry[list.size()]);
		if (sorted) Arrays.sort(entries, Comparator.comparing(OperationEntry::getShortName, String.CASE_INSENSITIVE_ORDER));
	}

	public OperationEntry[] getEntries()
	{
		return entries;
	}
}
