package DalriNex;

//#############################################################################
//#                                                                           #
//#                              class ByteBuilder                            #
//#                                                                           #
//#############################################################################

/**
 * An ByteBuilder class which can manipulate byte[] arrays in many ways.
 * It supports searching/comparing, deleting, inserting and replacing of ranges
 * of bytes in its internal buffer and growing the buffer if necessary.
 */
class ByteBuilder {
    /**
     * Buffer of unspecified length, use getSize() to access valid size.
     */
    private byte[] buffer;

    /**
     * Not read or written by any method shown.
     */
    private int mark;

    /**
     * The current size of the payload.
     */
    private int size;

    /**
     * The encoding to be used when converting strings into bytes.
     */
    private String encoding;

    /**
     * Fixed buffer length restored by reset(), or -1 if there is none.
     */
    private int maxSize = -1;

    /**
     * Creates an empty buffer.
     */
  ByteBuilder() {
	  // Starts with 256 bytes of room; ensureCapacity grows the array when needed.
	  buffer = new byte[256];
  }

	ByteBuilder(String value) {
		this(Encoding.toBytes(value));
	}

	/**
     * Creates an Buffer object from the given array of bytes.
     */
    ByteBuilder(byte[] value){
        this(value,0,value.length);
    }

    ByteBuilder(byte[] value, int off, int len){
        assignRange(value,off,len);
    }

    /**
     * A fixed length of maxSize, which reset() restores if appends have grown the buffer.
     */
    ByteBuilder(int maxSize) {
        buffer = new byte[maxSize];
        this.maxSize = maxSize;
    }

    /**
     * Specifies a different string encoding than the default one.
     */
    ByteBuilder hexToBytes(String encoding) {
        this.encoding = encoding;
        return this;
    }

    /**
     * Only size is cleared. Old bytes stay in the array unless a fixed-length buffer is replaced.
     */
    void reset() {
        size = 0;
        if (maxSize != -1 && buffer.length != maxSize) {
            buffer = new byte[maxSize];
        }
    }
    //=======================================================================
    // assignment methods
    //=======================================================================

    /**
     * Assigns the given array of bytes to the buffer, ignoring previous contents.
     */
    ByteBuilder assignRange(byte[] value, int off, int len) {
        // Reuses the array only when it is strictly longer than len. Otherwise a new exact-length
        // copy replaces it.
        if (buffer != null && buffer.length > len) {
            System.arraycopy(value, off, buffer, 0, len);
        }
        else {
            buffer = Encoding.copyOf(value, off, len);
        }
        size = len;
        return this;
    }

    /**
     * Assigns the specified prefix of the given array of bytes to the buffer,
     * ignoring the previous contents.
     */
    ByteBuilder assignPrefix(byte[] value, int len){
        return assignRange(value,0,len);
    }
	ByteBuilder assignBytes(byte[] value) {
		return assignPrefix(value, value.length);
	}

	ByteBuilder assignString(String value) {
		return assignBytes(Encoding.getBytes(value, encoding));
	}

	/**
	 * Assigns when the builder is empty and appends otherwise. Either way the bytes end up at the
	 * current end.
	 */
	ByteBuilder setBytes(byte[] bytes) {
		return (size == 0) ? assignBytes(bytes) : appendBytes(bytes);
	}

	/**
	 * end is exclusive in both branches, so assignRange gets the length end - start.
	 */
	ByteBuilder setRange(byte[] bytes, int start, int end) {
		return (size == 0) ? assignRange(bytes, start, end - start) : appendRange(bytes, start, end);
	}

    //=======================================================================
    // appending methods
    //=======================================================================

	ByteBuilder appendBuffer(ByteBuilder other) {
		appendBytes(other.toByteArray());
		return this;
	}

	ByteBuilder appendString(String value) throws ExtensionException {
		return appendBytes(Encoding.getBytes(value, encoding));
	}
    /**
     * Appends the given array of bytes to the buffer.
     */
    ByteBuilder appendBytes(byte[] value){
        return appendRange(value,0,value.length);
    }

    /**
     * Appends the bytes of "value" from "off" to the byte before "end".
     */
    ByteBuilder appendRange(byte[] value, int off, int end){
		if (value != null) {
			int len = end - off;
			ensureCapacity(len);
			System.arraycopy(value, off, buffer, size, len);
			size += len;
		}
        return this;
    }

    ByteBuilder appendInt(int value){
        return appendBytes(Encoding.longToBytes(value, 4));
    }

    ByteBuilder appendIntField(int value, int size){
        return appendBytes(Encoding.longToBytes(value, size));
    }

    ByteBuilder appendLong(long value){
        return appendBytes(Encoding.longToBytes(value, 8));
    }

    /**
     * Grows before the write so that buffer[size] is always in range.
     */
    ByteBuilder appendByte(byte b) {
		ensureCapacity(1);
		buffer[size++] = b;
        return this;
    }

    //=======================================================================
    // MySQL packet writing
    //=======================================================================

    void writeByte(int value) throws java.io.IOException {
        appendByte((byte) value);
    }

    /** Writes a 4-byte little-endian number. */
    void writeInt32(int value) throws java.io.IOException {
        for (int i = 0; i < 4; i++, value >>= 8)
            appendByte((byte) value);
    }

    void writeBytes(byte[] value) throws java.io.IOException {
        appendBytes(value);
    }

    /** Writes a length-encoded integer. */
    void writeLong(long value) throws java.io.IOException {
        if (value < 251) {
            writeByte((int) value);
        } else {
            int n = value < 0x10000 ? 2 : value < 0x1000000 ? 3 : 8;
            writeByte(n == 2 ? 252 : n == 3 ? 253 : 254);
            for (int i = 0; i < n; i++, value >>= 8)
                appendByte((byte) value);
        }
    }

    /** Writes a text in the charset (ISO-8859-1 when null), without terminator. */
    void writeString(String value, CharsetInfo charset) throws java.io.IOException {
        appendBytes((value == null ? "" : value).getBytes(charset == null ? MysqlPackets.JAVA_LATIN1_CHARSET : charset.getJavaName()));
    }

    void writeNullTerminatedString(String value, CharsetInfo charset) throws java.io.IOException {
        writeString(value, charset);
        writeByte(0);
    }

    //=======================================================================
    // replacing methods
    //=======================================================================

    /**
     * Deletes the range of bytes in the buffer starting from "start" to the byte before "end".
     */
    ByteBuilder deleteRange(int start, int end){
		if (0 <= start && start < end && end <= size) {
			System.arraycopy(buffer, end, buffer, start, size - end);
			size -= end - start;
		}

        return this;
    }

    ByteBuilder deleteFrom(int start){
        return deleteRange(start,size);
    }

    /**
     * Searches the buffer starting at "start", replacing all occurrences of "delim" with "replace".
     * <br>Note: it works even if delim.length != replace.length.
     */
	ByteBuilder replaceFrom(byte[] delim, byte[] replace, int start) {
		if (0 <= start && start < size) {
			int at, delta;

			while ((at = indexOfFrom(delim, start)) != -1) {
				// set delta = (number of extra bytes needed)
				// grow buffer if the replace string is too large
				delta = (at + replace.length) - (at + delim.length);
				ensureCapacity(delta);

				// scoot things over the correct number of bytes
				System.arraycopy(buffer, at + delim.length, buffer, at
						+ replace.length, size - (at + delim.length));

				// copy the bytes over now
				System.arraycopy(replace, 0, buffer, at, replace.length);

				start = at + replace.length;
				// Size is updated only after both copies, because the shift above uses the old
				// size.
				size += delta;
			}
		}

        return this;
    }

    /**
     * Finds all occurrences of the "delim" and replaces them with "replace" in this buffer.
     */
    ByteBuilder replaceAll(byte[] delim, byte[] replace){
        return replaceFrom(delim,replace,0);
    }

    //=======================================================================
    // growing methods
    //=======================================================================

    private void ensureCapacity(int grow){
		int min = size + grow;
		if (buffer.length < min) {
			byte ret[] = new byte[min + min / 4];
			System.arraycopy(buffer, 0, ret, 0, size);
			buffer = ret;
		}
    }

    //=======================================================================
    // static searching/comparison methods
    //=======================================================================

    /**
     * Checks whether the first array of bytes begins with the second array of bytes.
     */
    static boolean startsWith(byte[] big, byte[] little){
		if (big.length < little.length)
			return false;
		for (int i = 0; i < little.length; i++) {
			if (big[i] != little[i])
				return false;
		}

        return true;
    }
    static boolean endsWith(byte[] big, byte[] little) {
		if (big.length < little.length)
			return false;
		for (int i = 1; i <= little.length; i++) {
			if (big[big.length - i] != little[little.length - i])
				return false;
		}

        return true;
    }
    /**
     * Searches one array of bytes for the first occurrence of a sequence of bytes, starting at "start".
     * Returns -1 if the first array does not contain the sequence.
     */
    static int searchFrom(byte[] big, byte[] little, int start){
        return searchRange(big,little,start,big.length);
    }

	/**
	 * Finds the first occurrence of the smaller array in big within a certain
	 * range.
	 */
	static int searchRange(byte[] big, byte[] little, int start,
			int lastBigIndex) {
		int end = lastBigIndex - little.length + 1;

		if (little.length == 0 || end < 0)
			return -1;

		byte first = little[0];

		for (int i = start; i < end; i++) {
			if (big[i] == first) {
				boolean found = true;
				for (int j = 1; j < little.length; j++) {
					if (big[i + j] != little[j]) {
						found = false;
						break;
					}
				}

				if (found)
					return i;
			}
		}

        return -1;
    }

    /**
     * Searches one array of bytes for the first occurrence of another array of bytes.
     * Returns -1 if the first array does not contain the second array.
     */
    static int indexOfBytes(byte[] big, byte[] little){
        return searchRange(big,little,0,big.length);
    }

    /**
     * Searches this buffer for the first occurrence of a sequence of bytes, starting at "start".
     * Returns -1 if the buffer does not contain the byte sequence.
     */
    int indexOfFrom(byte[] value, int start){
        return searchRange(buffer,value,start,size);
    }

    /**
     * Searches a range of bytes in the buffer for the first occurrence of a sequence of bytes,
     * up to byte "stop".
     * Returns -1 if that range in the buffer does not contain the byte sequence.
     */
    int indexOfRange(byte[] value, int start, int stop){
        return searchRange(buffer,value,start,stop);
    }

    /**
     * Searches this buffer for the first occurrence of a sequence of bytes.
     * Returns -1 if the buffer does not contain the byte sequence.
     */
    int indexOf(byte[] value){
        return searchRange(buffer,value,0,size);
    }

    /**
     * Searches one array of bytes for a sequence of bytes, working backwards from "start"
     * down to the byte after "stop".
     * Returns -1 if the sequence is not found.
     */
	static int searchBackward(byte[] big, byte[] little, int start, int stop) {
		// Moves start back so that a match beginning there still fits. With start 9 and a 3-byte
		// little, scanning begins at 7. stop is exclusive.
		start = start - (little.length - 1);

		if (start < 0)
			return -1;

		byte first = little[0];

		for (int i = start; i > stop; i--) {
			if (big[i] == first) {
				boolean found = true;
				for (int j = 1; j < little.length; j++) {
					if (big[i + j] != little[j]) {
						found = false;
						break;
					}
				}

				if (found)
					return i;
			}
		}

        return -1;
    }

    /**
     * Searches one array of bytes for the last occurrence of a sequence of bytes.
     * Returns -1 if the first array does not contain the sequence.
     */
    static int lastIndexOfBytes(byte[] big, byte[] little){
        // A stop of -1 lets a match at index 0 be found.
        return searchBackward(big,little,big.length - 1,-1);
    }

    /**
     * Searches this buffer backwards for a sequence of bytes, starting at "start".
     * Returns -1 if the buffer does not contain the byte sequence.
     */
    int lastIndexFrom(byte[] value, int start){
        return searchBackward(buffer,value,start,-1);
    }

    /**
     * Searches this buffer backwards for a sequence of bytes, starting at size-1.
     * Returns -1 if the buffer does not contain the byte sequence.
     */
    int lastIndexOf(byte[] value){
        return searchBackward(buffer,value,size-1,-1);
    }

    //=======================================================================
    // other public helper methods
    //=======================================================================

    /**
     * Returns the byte at position "index" of the buffer.
     */
    byte byteAt(int index){
        // Not limited to size: bytes past size in the array can be read.
        return buffer[index];
    }

	/**
	 * Returns the byte[] array equivalent for this raw buffer.
	 */
	byte[] toByteArray() {
		byte ret[] = new byte[size];
		System.arraycopy(buffer, 0, ret, 0, size);
		return ret;
	}
    /**
     * Returns a copy of this buffer from "start" to the byte before "end".
     */
    byte[] copyRange(int start, int end){
		byte[] value = new byte[end - start];
		System.arraycopy(buffer, start, value, 0, end - start);
        return value;
    }
    byte[] copyFrom(int start){return copyRange(start, size);}
    int getSize() { return size; }
    /**
     * The live internal array, usually longer than getSize(). Only the first getSize() bytes are
     * valid.
     */
    byte[] getBuffer() { return buffer; }
    /**
     * False when either side is null, including when both are null.
     */
    static boolean arrayEquals(byte[] value, byte[] value_) {
		if (value == null || value_ == null
				|| value.length != value_.length)
			return false;
		for (int i = 0; i < value.length; i++)
			if (value[i] != value_[i])
				return false;

		return true;
    }
	/**
	 * Negative starts are clamped to 0. A region running past either array gives false rather than
	 * an exception.
	 */
	static boolean regionMatches(byte[] value_a, int start_a, byte[] value_b,
			int start_b, int length) {
		if (value_a == null || value_b == null)
			return false;
		if (start_a < 0)
			start_a = 0;
		if (start_b < 0)
			start_b = 0;
		if ((value_a.length - start_a) < length || (value_b.length - start_b) < length)
			return false;
		for (int i = 0; i < length; i++)
			if (value_a[start_a + i] != value_b[start_b + i])
				return false;

        return true;
    }
    /**
     * Returns the index of the first entry with equal contents, or -1. A null item never matches.
     */
    static int indexOfAny(byte[] item, byte[][] list){
		for (int i = 0; i < list.length; i++)
			if (arrayEquals(item, list[i]))
				return i;

        return -1;
    }
	/**
	 * Decodes without the encoding set by hexToBytes. decodeString uses that encoding.
	 */
	@Override
	public String toString() {
		return Encoding.decode(buffer, 0, size);
	}

	public String decodeRange(int start, int end) {
		return Encoding.decode(buffer, start, end - start, encoding);
	}

	public String decodeString() throws ExtensionException {
		return Encoding.decode(buffer,0,size,encoding);
	}
}
