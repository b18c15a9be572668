package DalriNex;

import java.util.Vector;

/**
 * The schema rowsets by id, and the columns each one has, as the metadata rows of a DataSetResult. A column is
 * "NAME" (nvarchar) or "NAME:t", t the type: i int, h smallint, l bigint, b bit, d datetime, g guid.
 */
class SchemaRowsetIds
{
	public static final int tablesId = 1;
	public static final int foreignKeysId = 2;
	public static final int tablesInfoId = 3;
	public static final int indexCollectionsId = 4;
	public static final int columnsId = 5;
	public static final int providerTypesId = 6;
	public static final int reservedWordsId = 7;
	public static final int catalogsId = 8;
	public static final int schemataId = 9;
	public static final int dataTypesId = 10;

	// the column types by letter: their TDS type codes and lengths
	private static final String typeLetters = "sihlbdg";
	private static final int[] tdsTypes = {231, 56, 52, 127, 50, 61, 36};
	private static final int[] lengths = {128, 4, 2, 8, 1, 8, 16};

	private static final String[] columns = {
		null,
		// tables
		"TABLE_CATALOG TABLE_SCHEMA TABLE_NAME TABLE_TYPE TABLE_GUID:g DESCRIPTION TABLE_PROPID:i DATE_CREATED:d DATE_MODIFIED:d",
		// foreign keys
		"PK_TABLE_CATALOG PK_TABLE_SCHEMA PK_TABLE_NAME PK_COLUMN_NAME PK_COLUMN_GUID:g PK_COLUMN_PROPID:i FK_TABLE_CATALOG"
			+ " FK_TABLE_SCHEMA FK_TABLE_NAME FK_COLUMN_NAME FK_COLUMN_GUID:g FK_COLUMN_PROPID:i ORDINAL:i UPDATE_RULE DELETE_RULE"
			+ " PK_NAME FK_NAME DEFERRABILITY:h",
		// tables info
		"TABLE_CATALOG TABLE_SCHEMA TABLE_NAME TABLE_TYPE TABLE_GUID:g BOOKMARKS:b BOOKMARK_TYPE:i BOOKMARK_DATATYPE:h"
			+ " BOOKMARK_MAXIMUM_LENGTH:i BOOKMARK_INFORMATION:i TABLE_VERSION:l CARDINALITY:l DESCRIPTION TABLE_PROPID:i TABLE_FLAGS:i",
		// indexes
		"TABLE_CATALOG TABLE_SCHEMA TABLE_NAME INDEX_CATALOG INDEX_SCHEMA INDEX_NAME PRIMARY_KEY:b UNIQUE:b CLUSTERED:b TYPE:h"
			+ " FILL_FACTOR:i INITIAL_SIZE:i NULLS:i SORT_BOOKMARKS:b AUTO_UPDATE:b NULL_COLLATION:i ORDINAL_POSITION:i COLUMN_NAME"
			+ " COLUMN_GUID:g COLUMN_PROPID:i COLLATION:h CARDINALITY:l PAGES:i FILTER_CONDITION INTEGRATED:b",
		// columns
		"TABLE_CATALOG TABLE_SCHEMA TABLE_NAME COLUMN_NAME COLUMN_GUID:g COLUMN_PROPID:i ORDINAL_POSITION:i COLUMN_HASDEFAULT:b"
			+ " COLUMN_DEFAULT COLUMN_FLAGS:i IS_NULLABLE:b DATA_TYPE:h TYPE_GUID:g CHARACTER_MAXIMUM_LENGTH:i"
			+ " CHARACTER_OCTET_LENGTH:i NUMERIC_PRECISION:h NUMERIC_SCALE:h DATETIME_PRECISION:i CHARACTER_SET_CATALOG"
			+ " CHARACTER_SET_SCHEMA CHARACTER_SET_NAME COLLATION_CATALOG COLLATION_SCHEMA COLLATION_NAME DOMAIN_CATALOG"
			+ " DOMAIN_SCHEMA DOMAIN_NAME DESCRIPTION COLUMN_LCID:i COLUMN_COMPFLAGS:i COLUMN_SORTID:i COLUMN_TDSCOLLATION:l"
			+ " IS_COMPUTED:b SS_XML_SCHEMACOLLECTION_CATALOGNAME SS_XML_SCHEMACOLLECTION_SCHEMANAME SS_XML_SCHEMACOLLECTIONNAME"
			+ " SS_UDT_CATALOGNAME SS_UDT_SCHEMANAME SS_UDT_NAME SS_UDT_ASSEMBLY_TYPENAME SS_IS_SPARSE:b SS_IS_COLUMN_SET:b",
		// provider types
		"TYPE_NAME DATA_TYPE:h COLUMN_SIZE:l LITERAL_PREFIX LITERAL_SUFFIX CREATE_PARAMS IS_NULLABLE:b CASE_SENSITIVE:b"
			+ " SEARCHABLE:i UNSIGNED_ATTRIBUTE:b FIXED_PREC_SCALE:b AUTO_UNIQUE_VALUE:b LOCAL_TYPE_NAME MINIMUM_SCALE:h"
			+ " MAXIMUM_SCALE:h GUID:g TYPELIB VERSION IS_LONG:b BEST_MATCH:b IS_FIXEDLENGTH:b",
		// reserved words
		"RESERVED_WORD",
		// catalogs
		"CATALOG_NAME DESCRIPTION",
		// schemata
		"CATALOG_NAME SCHEMA_NAME",
		// data types
		"TYPE_NAME DATA_TYPE:h"
	};

	/** The metadata rows of rowset id: one per column, as DataSetResult reads them. */
	public static Vector buildColumns(int id, ColumnSpec spec) throws SqlException
	{
		if (id <= 0 || id >= columns.length)
			throw new SqlException(20, "Unknown schema rowset id: " + id + ".");

		Vector metaData = new Vector();
		String[] names = columns[id].split(" ");
		for (int i = 0; i < names.length; i++)
		{
			FieldInfo2 field = new FieldInfo2();
			int pos = names[i].indexOf(':');
			int type = pos < 0 ? 0 : typeLetters.indexOf(names[i].charAt(pos + 1));
			field.name = pos < 0 ? names[i] : names[i].substring(0, pos);
			field.type = (byte) tdsTypes[type];
			field.length = lengths[type];
			// DataSetResult keeps NULLABLE in this flag
			field.unsigned = true;
			metaData.add(DataSetResult.fromColumnInfo(field));
		}
		return metaData;
	}
}
