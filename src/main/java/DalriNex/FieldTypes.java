package DalriNex;

/** MySQL type names of the provider's column types, as INFORMATION_SCHEMA.COLUMNS shows them. */
class FieldTypes
{
	/**
	 * The DATA_TYPE of a column type (int, varchar, datetime, ...); precision gets its numeric precision and scale,
	 * -1 where there is none.
	 */
	static String dataType(String type, int[] precision)
	{
		precision[0] = -1;
		precision[1] = -1;
		switch (MysqlPackets.getTypeCode(type))
		{
		case 1: precision[0] = 3; precision[1] = 0; return "tinyint";
		case 2: precision[0] = 5; precision[1] = 0; return "smallint";
		case 3: case 9: precision[0] = 10; precision[1] = 0; return "int";
		case 8: precision[0] = 19; precision[1] = 0; return "bigint";
		case 4: precision[0] = 12; return "float";
		case 5: precision[0] = 22; return "double";
		case 246: precision[0] = 18; precision[1] = 4; return "decimal";
		case 7: return "timestamp";
		case 10: return "date";
		case 11: return "time";
		case 12: return "datetime";
		case 13: return "year";
		case 16: return "bit";
		case 249: case 250: case 251: case 252: return "longblob";
		default: return "varchar";
		}
	}

	/** The COLUMN_TYPE of a column type: varchar(100), int(11) unsigned, datetime, ... */
	static String columnType(String type, int size, Boolean unsigned)
	{
		int[] precision = new int[2];
		String name = dataType(type, precision);
		if (name.equals("varchar"))
			return name + "(" + size + ")";
		if (precision[1] == 0)
			name += "(" + (precision[0] + 1) + ")" + (unsigned.booleanValue() ? " unsigned" : "");
		else if (name.equals("decimal"))
			name += "(" + precision[0] + "," + precision[1] + ")";
		return name;
	}
}
