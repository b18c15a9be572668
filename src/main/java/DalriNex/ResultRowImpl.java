package DalriNex;

import java.util.HashMap;
import java.util.Vector;

/** The SchemaRow of the engine: a view over one RsbItem, marked as an output row or not. */
class ResultRowImpl implements SchemaRow
{
	private RsbItem row;
	private boolean output = false;
	private boolean finalRow = false;
	private boolean omitNulls = true;
	private boolean ignoreCase = false;
	private Vector columns = new Vector();
	private boolean complete = false;
	private HashMap index = null;

	public ResultRowImpl(RsbItem row)
	{
		this.row = row;
	}

	public RsbItem getRow()
	{
		return row;
	}

	public boolean isOutput()
	{
		return output;
	}

	public void setOutput(boolean value)
	{
		output = value;
	}

	/** Marks the row as the last one of its feed. */
	public void setFinal(boolean value)
	{
		finalRow = value;
	}

	public String get(String name)
	{
		return row.getAttrValue(ignoreCase ? actualName(name) : name);
	}

	/** Whether names are matched case apart (get, put). */
	public void setIgnoreCase(boolean value)
	{
		ignoreCase = value;
	}

	private String actualName(String name)
	{
		Vector names = row.findAll("*");
		for (int i = 0; i < names.size(); i++)
			if (((String)names.elementAt(i)).equalsIgnoreCase(name)) return (String)names.elementAt(i);
		return name;
	}

	/** The names of the row's values, in order. */
	public String[] getNames()
	{
		return getKeys("*");
	}

	public void remove(String name)
	{
		row.removeAttr(name);
	}

	public void put(String name, String value)
	{
		row.putAttr(ignoreCase ? actualName(name) : name, value);
	}

	/** Whether a value the row does not have is read as null (true) or as "" (false). */
	public void setOmitNulls(boolean value)
	{
		omitNulls = value;
	}

	public String getValue(String name)
	{
		String value = row.getAttrValue(ignoreCase ? actualName(name) : name);
		return value == null && !omitNulls ? "" : value;
	}

	public void setValue(String name, String value) throws DataException
	{
		row.setAttrChecked(name, value);
	}

	public int getCount(String name)
	{
		Vector v = row.lookup(name, true);
		return v == null ? 0 : v.size();
	}

	public String getValueAt(String name, int index)
	{
		Vector v = row.lookup(name, true);
		return v == null || index < 0 || index >= v.size() ? null : (String)v.elementAt(index);
	}

	public String[] getKeys(String mask)
	{
		Vector names = row.findAll(mask);
		return (String[])names.toArray(new String[names.size()]);
	}

	public String getString(String name) throws DataException
	{
		return row.getAttrValue(name);
	}

	public String getString(String name, int index)
	{
		return getValueAt(name.startsWith("[") ? StringUtil.normalizeName(name).replace("]]", "]") : name, index);
	}

	public String getStringAt(String name, int index) throws DataException
	{
		return getValueAt(name, index);
	}

	public int getInt(String name) throws DataException
	{
		String value = row.getAttrValue(name);
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (Exception ex)
		{
			throw new DataException("rsb:item", "The value of " + name + " is not an integer: " + value);
		}
	}

	public void setParameter(String name, String value) throws DataException
	{
		row.setAttrChecked(name, value);
	}

	public void addValue(String name, String value, int itemOffset) throws DataException
	{
		row.setAttrChecked(RsbItem.baseName(name) + "#" + (itemOffset > 0 ? String.valueOf(itemOffset) : ""), value);
	}

	/** Removes the attributes that match the filter, as a row does once it is written. */
	public void setFilter(String filter)
	{
		row.removeAttr(filter);
	}

	/** Takes the values of another row. */
	public void assign(ResultRowImpl other) throws DataException
	{
		row.copyFrom(other.getRow(), true);
	}

	public void addAll(SchemaRow other)
	{
		row.appendFrom(((ResultRowImpl)other).getRow(), true);
	}

	/** Adds a column that an @isschema row written describes; after a complete schema, it begins another. */
	public void addColumn(String name)
	{
		if (complete) columns.clear();
		complete = false;
		columns.add(name);
	}

	public void setComplete(boolean value)
	{
		complete = value;
	}

	public void setIndex(HashMap index)
	{
		this.index = index;
	}

	public void setValues(Vector values) throws DataException
	{
		for (int i = 0; i < columns.size(); i++)
		{
			String name = (String)columns.elementAt(i);
			setValue(name, (String)values.elementAt(i));
		}
	}
}
