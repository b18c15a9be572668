package DalriNex;

import java.util.Hashtable;
import java.util.Stack;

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
}
