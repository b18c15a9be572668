package DalriNex;

import java.math.BigInteger;

/**
 * Decodes a DER encoded DSA private key, which may be wrapped in PKCS#8.
 */
class DsaKeyDecoder extends DsaKeyBase
{

	/**
	 * Creates a new DSA key.
	 */
	DsaKeyDecoder(byte[] data, String password)
	{
		// parse the key base on the passed format

		try
		{
			DerReader reader = new DerReader(data);

			// unwrap a PKCS8 if needed

			byte[] keydata = null;
			DerReader keyreader = reader;

			try
			{
				// A failure reading the outer sequence is reported as a wrong password.
				keyreader.enterSequence();
				keydata = keyreader.readBytes();
			}
			catch (Exception ex)
			{
				// must be an incorrect password
				throw new ExtensionException(280,
					"Error decoding key: password was incorrect.");
			}

			// Check the tag of the data value

			if ((keyreader.getTag() & 0x10) == 0x10)
			{
				// decode the byte-string

				DerReader subreader = new DerReader(keydata);

				// skip the encoded prefix header
				subreader.skipHeader();

				// This is PKCS#8, the data itself is a sequence

				keyreader = new DerReader(subreader.readBytes());
				// keydata now holds the first integer of the inner sequence. q and g are read from
				// the same inner reader.
				keydata = keyreader.readBytes();
			}

			// the first value is the private key

			if ((keyreader.getTag() & 2) != 2)
			{
				throw new ExtensionException(280,
					"Unknown ASN.1 format for DSA key.");
			}

			// Sign 1 reads the bytes as an unsigned big-endian magnitude, so a set high bit never
			// yields a negative value.
			p = new BigInteger(1, keydata);
			q = new BigInteger(1, keyreader.readBytes());

			g = new BigInteger(1, keyreader.readBytes());
			
			// read the next encoded value
			
			byte[] encoded = reader.readBytes();

			// a bit string wraps the value in another DER encoding
			if ((reader.getTag() & 3) == 3)
			{
				// one byte of padding applies
				@SuppressWarnings("unused")
				byte padding = encoded[0];
				
				// and the actual number encoded in a regular DER value
				reader = new DerReader(Encoding.copyOf(encoded, 1, encoded.length - 1));

				// and the real value, enter here and read the value
				encoded = reader.readBytes();
			}
			
			// The tag checked here belongs to the last value read, which is the unwrapped inner
			// value when a bit string was found.
			if ((reader.getTag() & 2) != 2)
			{
				throw new ExtensionException(280,
					"Unknown ASN.1 format for DSA key.");
			}
			
			y = new BigInteger(1, encoded);
		} // try
		catch (Exception ex)
		{
			// Every failure above, including the explicit format errors, is replaced by this same
			// password message.
			throw new ExtensionException(280,
				"Error decoding key: password was incorrect.");
		}

		// done, validate the data and generate the keys

		buildKeys(password);
	}

}
