package DalriNex;

/** Where the columns of a table come from: the rsb:info of its script, the sys_tablecolumns script, or its data. */
enum MetadataSourceType
{
	FROM_SCRIPTINFO, FROM_COLUMNS, FROM_DATA
}
