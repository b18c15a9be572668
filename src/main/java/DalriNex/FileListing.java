package DalriNex;

import java.util.Hashtable;
import java.util.Vector;

/** Collects the rows of fileListDir as entity name to script file, leaving out the files named in pattern. */
class FileListing implements ProfileSource
{
	public Vector pattern = new Vector();
	public Hashtable entries = new Hashtable();

	public void addRow(SchemaRow row) throws DataException
	{
		String file = row.getValue("file:name");
		if (file == null || pattern.contains(file)) return;
		entries.put(StringUtil.baseName(file), file);
	}
}
