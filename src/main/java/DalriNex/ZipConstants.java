package DalriNex;

public class ZipConstants
{
	// Signature for the local header
	public static final int LOCAL_HEADER_SIGNATURE = 0x04034b50;

	// Length of fixed part of local header
	public static final int LOCAL_HEADER_SIZE = 30;

	// Offset of version field
	public static final int LOCAL_VERSION_OFFSET = 4;

	// Offset of flags field
	public static final int LOCAL_FLAGS_OFFSET = 6;

	// Offset of CRC field
	public static final int LOCAL_CRC_OFFSET = 14;

	// Offset of name length field
	public static final int LOCAL_NAME_LENGTH_OFFSET = 26;

	// Signature for the central directory header
	public static final int CENTRAL_HEADER_SIGNATURE = 0x02014b50;

	// Length of fixed part of central directory header
	public static final int CENTRAL_HEADER_FIXED_SIZE = 46;

	// Minimum size of valid central directory header
	public static final int CENTRAL_HEADER_MIN_SIZE = 30;

	// Offset of version field
	public static final int CENTRAL_VERSION_MADE_OFFSET = 4;

	// Offset of method field
	public static final int CENTRAL_METHOD_OFFSET = 10;

	// Offset of time/date of dos
	public static final int CENTRAL_TIME_OFFSET = 12;

	// Offset of name length field
	public static final int CENTRAL_NAME_LENGTH_OFFSET = 28;

	// Offset of extra length field
	public static final int CENTRAL_EXTRA_LENGTH_OFFSET = 30;

	// Offset of comment length field
	public static final int CENTRAL_COMMENT_LENGTH_OFFSET = 32;

	// Offset of offset field
	public static final int CENTRAL_LOCAL_OFFSET = 42;

	// Signature for the end of central directory
	public static final int END_OF_CENTRAL_SIGNATURE = 0x06054b50;

	// Length of fixed part of end of central directory
	public static final int END_HEADER_SIZE = 22;

	// Offset of number of entries field
	public static final int END_ENTRIES_OFFSET = 10;

	// Offset of central directory offset field
	public static final int END_CENTRAL_OFFSET = 16;

	// Offset of comment length field
	public static final int END_COMMENT_LENGTH_OFFSET = 20;

	// Maximum size of comment and EOC
	public static final int END_MAX_SEARCH = 65557;

	// Encrypted flag mask
	public static final int ENCRYPTED_FLAG = 1;

	// AES extra header id
	public static final int AES_EXTRA_HEADER_ID = 0x9901;

	// Offset of extra length field in the local header
	public static final int LOCAL_EXTRA_OFFSET = 28;

	// Signature for the data descriptor header
	public static final int DATA_DESCRIPTOR_SIGNATURE = 0x08074b50;

	// Offset of size field in data descriptor
	public static final int LOCAL_SIZE_OFFSET = 16;

	// Signature for the zip64 end record
	public static final int ZIP64_END_RECORD_SIGNATURE = 0x06064b50;

	// Signature for the zip64 locator
	public static final int ZIP64_END_LOCATOR_SIGNATURE = 0x07064b50;

	// Size of the zip64 locator
	public static final int ZIP64_END_LOCATOR_SIZE = 20;

	// Size threshold for zip64
	public static final long ZIP64_LIMIT = 4200000000L;

	// Max short count
	public static final int MAX_SHORT_COUNT = 65534;

	// Max value for zip entries
	public static final long ZIP_ENTRY_SIZE_LIMIT = 0xfffffffeL;
}
