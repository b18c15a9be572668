package DalriNex;

/** Two values kept together. */
class Pair
{
	Object first;
	Object second;

	public Pair(Object first, Object second)
	{
		this.first = first;
		this.second = second;
	}

	public Object getFirst()
	{
		return first;
	}

	public Object getSecond()
	{
		return second;
	}
}
