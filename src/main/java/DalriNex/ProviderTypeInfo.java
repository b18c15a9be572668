package DalriNex;

import java.util.Arrays;
import java.util.Vector;

/** One row of the provider types rowset, its values in the rowset's column order. */
class ProviderTypeInfo
{
	private Object[] values;

	public ProviderTypeInfo(String typeName, int dataType, int columnSize, String literalPrefix, String literalSuffix,
		String createParams, int isNullable, int caseSensitive, int searchable, int unsignedAttribute, int fixedPrecScale,
		int autoUniqueValue, String localTypeName, int minimumScale, int maximumScale, String guid, String typeLib,
		String version, int isLong, int bestMatch, int isFixedLength)
	{
		values = new Object[] {typeName, dataType, columnSize, literalPrefix, literalSuffix, createParams, isNullable,
			caseSensitive, searchable, unsignedAttribute, fixedPrecScale, autoUniqueValue, localTypeName, minimumScale,
			maximumScale, guid, typeLib, version, isLong, bestMatch, isFixedLength};
	}

	public int getDataType()
	{
		return (Integer) values[1];
	}

	public int getBestMatch()
	{
		return (Integer) values[19];
	}

	public Vector toRow()
	{
		return new Vector(Arrays.asList(values));
	}
}
