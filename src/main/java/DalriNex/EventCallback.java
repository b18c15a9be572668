package DalriNex;

import java.util.Vector;

/** Told when a dispatched event script has run, with the rows it wrote (null when it did not run). */
interface EventCallback
{
	void complete(Vector results);
}
