package DalriNex;

import java.math.BigInteger;

class DsaPrivateKeyDecoder extends DsaKeyBase {
  DsaPrivateKeyDecoder(byte[] data, String password) {
    try {
      DerOutputStream seq = new DerOutputStream(data);
      DerOutputStream seq2 = seq;
      byte[] derValue;
      try {
        seq.readSequence();
        derValue = seq.readContent();
      } catch (Exception ex) {
        throw new CodecException(280, "Error decoding key: password was incorrect.");
      }
      if ((seq.lastTag() & 0x10) == 0x10) {
        DerOutputStream encrypted = new DerOutputStream(derValue);
        encrypted.skipElement();
        seq2 = new DerOutputStream(encrypted.readContent());
        derValue = seq2.readContent();
      }
      if ((seq2.lastTag() & 0x02) != 0x02) // INTEGER
        throw new CodecException(280, "Unknown ASN.1 format for DSA key.");
      p = new BigInteger(1, derValue);
      derValue = seq2.readContent();
      q = new BigInteger(1, derValue);
      derValue = seq2.readContent();
      g = new BigInteger(1, derValue);
      derValue = seq.readContent();
      if ((seq.lastTag() & 0x03) == 0x03) { // BITSTRING
        byte garbage = derValue[0];
        seq = new DerOutputStream(Encoding.slice(derValue, 1, derValue.length - 1));
        derValue = seq.readContent();
      }
      if ((seq.lastTag() & 0x02) != 0x02) // INTEGER
        throw new CodecException(280, "Unknown ASN.1 format for DSA key.");
      this.x = new BigInteger(1, derValue);
    } catch (Exception ex) { throw new CodecException(280, "Error decoding key: password was incorrect."); }
    initialize(password);
  }
}
