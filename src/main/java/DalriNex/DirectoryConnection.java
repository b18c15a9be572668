package DalriNex;

/** The settings of a directory connection that its attributes read: whether GUIDs and SIDs are shown as text. */
class DirectoryConnection
{
	private final boolean guids;
	private final boolean sids;

	DirectoryConnection(boolean guids, boolean sids)
	{
		this.guids = guids;
		this.sids = sids;
	}

	public boolean convertsGuids()
	{
		return guids;
	}

	public boolean convertsSids()
	{
		return sids;
	}
}
