package DalriNex;

import java.util.Hashtable;

/** A change of a row: its table, and its column values before and after. */
class TableChange
{
	String tableName = "";
	Hashtable<String, String> beforeValues = new Hashtable<String, String>();
	Hashtable<String, String> afterValues = new Hashtable<String, String>();
}
