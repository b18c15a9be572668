package DalriNex;

import java.util.Hashtable;
import java.util.Vector;

/** An input, output or data attribute that the rsb:info of an operation declares. */
class OperationParameter
{
	String name = null;
	String description = "";
	String defaultValue = null;
	String source = null;
	String style = null;
	String group = null;
	String dataType = null;
	String other = null;
	String alias = null;
	String properties = null;
	String columnSize = null;
	String scale = null;
	String references = null;
	boolean required = false;
	boolean key = false;
	boolean readOnly = false;
	boolean normalized = false;
	boolean nullable = true;
	/** The values the attribute may take, or null for any. */
	Vector values = null;
	/** The attributes of the other: namespace, by name. */
	Hashtable otherAttributes = new Hashtable();
}
