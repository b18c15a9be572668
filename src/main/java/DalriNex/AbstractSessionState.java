package DalriNex;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/** The state of a script session: the output format, the frames of the running operations and their infos. */
abstract class AbstractSessionState
{
	public String format = null;
	public Stack frames = new Stack();
	public Hashtable operations = new Hashtable();
	public boolean detachRows = false;
	public boolean copyRows = false;
	public boolean eventMode = false;
	/** Bytes prepared to be written as they are, in place of a formatted feed. */
	public byte[] output = null;
	/** The settings turned on for the session (Enumerations.applySetting), as FormatAsEntry. */
	public Vector flags = new Vector();
	/** The source of settings that the inputs of an operation fall back to (ValueResolver). */
	public String resolverName = null;
}
