package DalriNex;

import java.util.Vector;

/** One <sync> block of a sync document: its table changes, each a <before>/<after> pair. */
class SyncEntry
{
	/** The change being read; null between pairs. */
	TableChange change;
	private final Vector changes = new Vector();

	/** Starts the next change of the block. */
	public TableChange newChange()
	{
		TableChange c = new TableChange();
		changes.add(c);
		return c;
	}

	public TableChange[] getChanges()
	{
		return (TableChange[])changes.toArray(new TableChange[0]);
	}
}
