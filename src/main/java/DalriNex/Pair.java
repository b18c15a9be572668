package DalriNex;

/** Two values kept together. Callers name it also Tuple, Tuple2 and KeyValuePair; those callers use this class. */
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
