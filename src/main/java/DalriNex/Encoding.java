package DalriNex;

/**
 * Static byte and text helpers: conversions between strings and bytes, copies and slices of arrays, hex and PEM.
 * Callers name it also ResponseUtil, ByteArrays, StringCodec, EncodingUtil, TableUtil and ByteUtil; those callers use this class.
 */
final class Encoding
{
	private Encoding() {}
}
