package DalriNex;

import java.util.Iterator;

/** An Iterator2 over a java.util.Iterator. */
class IteratorWrapper implements Iterator2
{
	private final Iterator source;

	public IteratorWrapper(Iterator source)
	{
		this.source = source;
	}

	public boolean hasMoreElements()
	{
		return source.hasNext();
	}

	public Object nextElement()
	{
		return source.next();
	}
}
