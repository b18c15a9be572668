package DalriNex;

/**
 * A simple growable char buffer. The capacity is doubled whenever
 * the buffer becomes full.
 */
class GrowableCharBuffer
{
	// data in the buffer
	private char[] chars    = null;
	// actual number 
	private int    length   = 0;
	// buffer capacity 
	private int    capacity = 0;
	
	/**
	 * Creates a new buffer with 16 chars initial length.
	 */
	public GrowableCharBuffer()
	{
		this(16);
	}

	/**
	 * Creates a new buffer and specifies the number of initial chars.
	 */
	public GrowableCharBuffer(int initialCapacity)
	{
		// initialCapacity must be at least 1, because appendChar writes before it checks for
		// space.
		chars = new char[initialCapacity];
		capacity = initialCapacity;
	}

	/*
	 * Reallocates the buffer with twice the capacity. If requested capacity
	 * exceeds the maximum signed int, the requested size is set to the max
	 * positive integer.
	 */
	private void grow()
	{
		// Example: 16 becomes 32. Near the int limit the doubled value wraps negative and is
		// clamped to Integer.MAX_VALUE.
		capacity *= 2;
		
		// detect overflow
		if (capacity < 0) capacity = Integer.MAX_VALUE;
		
		char[] charsNew = new char[capacity];
		System.arraycopy(chars, 0, charsNew, 0, length);
		chars = charsNew;
	}
	
	/**
	 * Appends another char at the end of the buffer.
	 */
	public void appendChar(char ch)
	{
		chars[length++] = ch;
		
		// Growing as soon as the array is full keeps a free slot for the next append.
		if (length == capacity) grow();
	}
	
	/**
	 * Returns the number of chars in the buffer. This number
	 * typically is smaller than the maximum capacity.
	 */
	public int size()
	{
		return length;
	}
	
	/**
	 * Resets the number of chars to zero. The buffer is ready
	 * for new appends.
	 */
	public void reset()
	{
		// Only the count is reset. The array keeps its current capacity.
		length = 0;
	}
	
	/**
	 * Returns the chars in the buffer as a string.
	 */
	@Override
	public String toString()
	{
		return new String(chars, 0, length);
	}
	
	/**
	 * Returns the chars between start and End, limited to the
	 * contents of the buffer.
	 */
	public String substring(int start, int End)
	{
		// sanitize the starting point
		if (start < 0) start = 0;
		// Bounds are clamped to the content. Example: with 5 chars, substring(3, 10) returns chars
		// 3 and 4, and an empty or inverted range returns "".
		if (End > length) End = length;
		
		if (End <= start) return "";
		
		return new String(chars, start, End - start);
	}
	
}
