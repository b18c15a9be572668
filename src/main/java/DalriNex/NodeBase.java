package DalriNex;

/** The Cloneable base of the component value objects (DnsRecord, FirewallSettings, KeyStoreEntry). */
class NodeBase implements Cloneable
{
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
