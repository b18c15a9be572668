package DalriNex;

/** A column of a rowset as the protocol sends it: name, type code, length, decimals, flags and the boolean traits. */
class FieldInfo2
{
	public String name;
	public byte type;
	public int length;
	public int decimals;
	public int flags;
	public boolean unsigned;
	public boolean binary;
	public boolean nullable;
}
