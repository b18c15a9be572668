package DalriNex;

/** The values of a DSA key as unsigned big-endian bytes; x is null for a public key. */
class DsaKeyParams
{
	byte[] p;
	byte[] q;
	byte[] g;
	byte[] y;
	byte[] x;
}
