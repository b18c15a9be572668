package DalriNex;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An item of the script engine: named attributes, each with one or more values, kept in the order they were set.
 * A name that ends with '#' adds a value to the attribute ("a#" appends to "a"); "a#2" names the second value.
 */
class RsbItem
{
	private Vector names = new Vector();
	private Hashtable values = new Hashtable();
	private boolean vectorBased = false;
	private HashMap namespaces = new HashMap();
	private String name = null;
	private boolean readOnly = false;
	private Vector attached = new Vector();
	private Vector ignoredPrefixes = new Vector();

	public RsbItem()
	{
	}

	/** An item named for what it holds (the name is not one of its attributes). */
	public RsbItem(String name)
	{
		this.name = name;
	}

	/** The base name of an attribute name: without its '#' and index. */
	static String baseName(String name)
	{
		int pos = name.indexOf('#');
		return pos < 0 ? name : name.substring(0, pos);
	}

	/** The 1-based index that an attribute name asks for: 0 for none, -1 to append ("a#"). */
	static int indexOf(String name)
	{
		int pos = name.indexOf('#');
		if (pos < 0) return 0;
		if (pos == name.length() - 1) return -1;
		try
		{
			return Integer.parseInt(name.substring(pos + 1));
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}

	private Vector valuesOf(String name, boolean create)
	{
		String key = baseName(name);
		Vector v = (Vector)values.get(key);
		for (int i = 0; v == null && !create && i < attached.size(); i++) v = ((RsbItem)attached.elementAt(i)).valuesOf(name, false);
		if (v == null && create)
		{
			v = new Vector();
			values.put(key, v);
			names.add(key);
		}
		return v;
	}

	public void setAttrChecked(String attrName, String value) throws DataException
	{
		if (attrName == null || attrName.length() == 0) throw new DataException("rsb:item", "The attribute name cannot be empty.");
		if (value == null)
		{
			removeAttr(attrName);
			return;
		}
		for (int i = 0; i < ignoredPrefixes.size(); i++)
		{
			if (attrName.startsWith((String)ignoredPrefixes.elementAt(i))) return;
		}
		int index = indexOf(attrName);
		Vector v = valuesOf(attrName, true);
		if (index < 0)
		{
			v.add(value);
		}
		else if (index == 0)
		{
			v.clear();
			v.add(value);
		}
		else
		{
			while (v.size() < index) v.add("");
			v.set(index - 1, value);
		}
	}

	public void putAttr(String name, String val)
	{
		try
		{
			setAttrChecked(name, val);
		}
		catch (DataException ex) { }
	}

	public boolean trySetAttr(String attrName, String value)
	{
		try
		{
			setAttrChecked(attrName, value);
			return true;
		}
		catch (DataException ex)
		{
			return false;
		}
	}

	public void putAttrValues(String name, Vector val)
	{
		Vector v = valuesOf(name, true);
		v.clear();
		if (val != null) v.addAll(val);
	}

	/** The value of an attribute (the indexed one for "a#n"), or null. */
	public String resolveAttr(String attrName, boolean returnOrig) throws DataException
	{
		int index = indexOf(attrName);
		return getAttrIndexed(baseName(attrName), returnOrig, index <= 0 ? 1 : index);
	}

	public String getAttrIndexed(String attrName, boolean returnOrig, int index) throws DataException
	{
		Vector v = valuesOf(attrName, false);
		if (v == null || index < 1 || index > v.size()) return null;
		return (String)v.elementAt(index - 1);
	}

	public String getAttrValue(String name)
	{
		try
		{
			return resolveAttr(name, false);
		}
		catch (DataException ex)
		{
			return null;
		}
	}

	public String getFirstValue(String name, boolean parseName)
	{
		return getAttrValue(parseName ? baseName(name) : name);
	}

	/** All the values of an attribute, or null where it has none. */
	public Vector lookup(String name, boolean parseName)
	{
		Vector v = valuesOf(name, false);
		return v == null ? null : new Vector(v);
	}

	public int countAttr(String attrName, boolean returnOrig) throws DataException
	{
		Vector v = valuesOf(attrName, false);
		return v == null ? 0 : v.size();
	}

	/** The names of the attributes that match a mask such as "*" or "odata:*", in order. */
	public Vector findAll(String mask)
	{
		Vector result = new Vector();
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String)names.elementAt(i);
			if (mask == null || WildcardMatcher.matchesIgnoreCase(name, mask)) result.add(name);
		}
		return result;
	}

	/** The names of the attributes that match a mask, as the engine lists an item (top: this item only). */
	public Vector collect(String mask, boolean top)
	{
		return findAll(mask);
	}

	/** A new item with the attributes that match a mask such as "odata:*". */
	public RsbItem subset(String mask, boolean passive)
	{
		RsbItem result = new RsbItem(name);
		Vector found = findAll(mask);
		for (int i = 0; i < found.size(); i++) result.valuesOf((String)found.elementAt(i), true).addAll(valuesOf((String)found.elementAt(i), false));
		return result;
	}

	/** Removes the attributes that match a mask such as "*" or "a". */
	public void removeAttr(String mask)
	{
		Vector found = findAll(baseName(mask));
		for (int i = 0; i < found.size(); i++)
		{
			values.remove(found.elementAt(i));
			names.remove(found.elementAt(i));
		}
	}

	public boolean isHashBased()
	{
		return !vectorBased;
	}

	public void setVectorBased(boolean value)
	{
		vectorBased = value;
	}

	/** Adds the values of another item to this one; with replace, an attribute takes the other's values instead. */
	public void appendFrom(RsbItem from, boolean replace)
	{
		if (from == null) return;
		namespaces.putAll(from.namespaces);
		for (int i = 0; i < from.names.size(); i++)
		{
			String name = (String)from.names.elementAt(i);
			Vector v = valuesOf(name, true);
			if (replace) v.clear();
			v.addAll((Vector)from.values.get(name));
		}
	}

	/** Makes the attributes that match a mask this item's own: those that show through from attached items are copied in. */
	public void resolve(String mask) throws DataException
	{
		for (int i = 0; i < attached.size(); i++)
		{
			Vector found = ((RsbItem)attached.elementAt(i)).findAll(mask);
			for (int j = 0; j < found.size(); j++)
				if (values.get(found.elementAt(j)) == null) putAttrValues((String)found.elementAt(j), lookup((String)found.elementAt(j), false));
		}
	}

	public void copyFrom(RsbItem from, boolean replace) throws DataException
	{
		if (replace) removeAttr("*");
		appendFrom(from, true);
	}

	public static RsbItem cloneItem(RsbItem item, boolean hashBased)
	{
		RsbItem copy = new RsbItem();
		copy.setVectorBased(!hashBased);
		copy.appendFrom(item, true);
		return copy;
	}

	public Hashtable getAttrMap()
	{
		Hashtable map = new Hashtable();
		for (Enumeration e = values.keys(); e.hasMoreElements(); )
		{
			String name = (String)e.nextElement();
			map.put(name, new Vector((Vector)values.get(name)));
		}
		return map;
	}

	/** Marks the item as one that scripts read and do not change (as the posted data). */
	public void setReadOnly(boolean value)
	{
		readOnly = value;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	/** Shows the attributes of another item through this one, where this one has none of that name. */
	public void attach(RsbItem other)
	{
		if (other != null && other != this) attached.add(other);
	}

	/** Attributes whose names start with one of these prefixes are not set on the item. */
	public void setIgnorePrefixes(Vector prefixes)
	{
		ignoredPrefixes = prefixes;
	}

	/** Declares an XML namespace of the item (prefix to namespace URI). */
	public void addNamespace(String prefix, String namespace)
	{
		namespaces.put(prefix, namespace);
	}

	public void removeNamespace(String prefix, String namespace)
	{
		namespaces.remove(prefix);
	}

	public HashMap getNamespaces()
	{
		return namespaces;
	}
}
