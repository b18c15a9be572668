package DalriNex;

/**
 * A range of legal key or block sizes in bits: from minSize to maxSize in steps of skipSize (0 when min = max).
 */
class KeySizes
{
	private final int minSize;
	private final int maxSize;
	private final int skipSize;

	public KeySizes(int minSize, int maxSize, int skipSize)
	{
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.skipSize = skipSize;
	}

	public int getMinSize()
	{
		return minSize;
	}

	public int getMaxSize()
	{
		return maxSize;
	}

	public int getSkipSize()
	{
		return skipSize;
	}
}
