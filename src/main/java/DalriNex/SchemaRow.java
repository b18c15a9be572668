package DalriNex;

import java.util.HashMap;
import java.util.Vector;

/**
 * A row as the operations see it: named values over an engine item.
 */
interface SchemaRow
{
	String get(String name);
	void put(String name, String value);
	String getValue(String name);
	void setValue(String name, String value) throws DataException;
	int getCount(String name);
	String getValueAt(String name, int index);
	String[] getKeys(String mask);
	String getString(String name) throws DataException;
	/** The value at index (0: the first) of the column, its name quoted ([name]) or not. */
	String getString(String name, int index);
	String[] getNames();
	void remove(String name);
	/** Adds the values of another row, in place of the values of the same names. */
	void addAll(SchemaRow other);
	/** Marks the schema of the row (its columns, from the @isschema rows written before) as complete. */
	void setComplete(boolean value);
	/** The positions of the values by the lower-case names of the columns. */
	void setIndex(HashMap index);
	/** Sets the values by position, each under the name of its column. */
	void setValues(Vector values) throws DataException;
}
