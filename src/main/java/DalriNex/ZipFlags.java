/*
 * Shared integer constants: two flag values and a buffer size of 512.
 */
package DalriNex;

class ZipFlags {
	public static final int FLAG_1 = 1;
	public static final int BUFFER_SIZE = 512;
	public static final int FLAG_4 = 4;
}
