package DalriNex;

/**
 * A base whose objects can be cloned (a shallow copy).
 */
class CloneableBase implements Cloneable
{
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
