package DalriNex;

import java.math.BigInteger;

class DhKeyParams extends DsaKeyBase {
	public DhKeyParams(ByteReader key, String password) {
		try {
			// Blocks are read as unsigned magnitudes in the fixed order p, q, g, y; any read
			// failure surfaces as an incorrect password.
			this.p = new BigInteger(1, key.readBlock());
			this.q = new BigInteger(1, key.readBlock());
			this.g = new BigInteger(1, key.readBlock());
			this.y = new BigInteger(1, key.readBlock());
		}catch(Exception exception) {
			throw new ExtensionException(280, "Error decoding key: password was incorrect.");
		}
		this.buildKeys(password);
	}
}
