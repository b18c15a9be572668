/*
 * Decodes a DER-encoded DSA key. It enters the outer SEQUENCE, reads the domain parameters p, q
 * and g, and then reads the value y, which may be wrapped in a BIT STRING. Finally it calls
 * buildKeys with the password. Any parse failure inside the outer try becomes ExtensionException
 * 280.
 */
package DalriNex;

import java.math.BigInteger;

class DsaPrivateKeyDecoder extends DsaKeyBase {
  DsaPrivateKeyDecoder(byte[] data, String password) {
    try {
      DerReader seq = new DerReader(data);
      DerReader seq2 = seq;
      byte[] derValue;
      try {
        seq.enterSequence();
        derValue = seq.readBytes();
      } catch (Exception ex) {
        throw new ExtensionException(280, "Error decoding key: password was incorrect.");
      }
      // A constructed first element means p, q and g sit in a nested structure, so that structure
      // is opened and seq2 takes over for the parameter reads, while seq stays on the outer
      // sequence for y.
      if ((seq.getTag() & 0x10) == 0x10) {
        DerReader encrypted = new DerReader(derValue);
        encrypted.skipHeader();
        seq2 = new DerReader(encrypted.readBytes());
        derValue = seq2.readBytes();
      }
      if ((seq2.getTag() & 0x02) != 0x02) // INTEGER
        throw new ExtensionException(280, "Unknown ASN.1 format for DSA key.");
      // The sign argument 1 reads the DER bytes as an unsigned magnitude, so a leading byte of
      // 0x80 or more does not make the value negative.
      p = new BigInteger(1, derValue);
      derValue = seq2.readBytes();
      q = new BigInteger(1, derValue);
      derValue = seq2.readBytes();
      g = new BigInteger(1, derValue);
      derValue = seq.readBytes();
      if ((seq.getTag() & 0x03) == 0x03) { // BITSTRING
        // In DER, the first content byte of a BIT STRING counts its unused bits; it is dropped so
        // the rest parses as the INTEGER that holds y.
        byte garbage = derValue[0];
        seq = new DerReader(Encoding.copyOf(derValue, 1, derValue.length - 1));
        derValue = seq.readBytes();
      }
      if ((seq.getTag() & 0x02) != 0x02) // INTEGER
        throw new ExtensionException(280, "Unknown ASN.1 format for DSA key.");
      this.y = new BigInteger(1, derValue);
    } catch (Exception ex) { throw new ExtensionException(280, "Error decoding key: password was incorrect."); }
    buildKeys(password);
  }
}
