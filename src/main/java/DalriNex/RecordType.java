package DalriNex;

/** A DNS record type: its name and the names of its fields (DnsRecord.TYPES). */
class RecordType
{
	final String name;
	final String[] fieldNames;
	final int fieldCount;

	RecordType(String name, String[] fieldNames)
	{
		this.name = name;
		this.fieldNames = fieldNames;
		this.fieldCount = fieldNames.length;
	}
}
