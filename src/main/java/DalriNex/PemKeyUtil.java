/*
 * Reads, decrypts and writes key and certificate data. PEM text is matched with PEM_PATTERN, its
 * base64 body is decoded, and an encrypted body is decrypted with a passphrase-derived Triple DES
 * key. Java keys from a KeyStoreEntry become RsaKeyParams or DsaKeyParams byte arrays, which the
 * wrap methods and buildPkcs12Bundle turn into ASN.1 INTEGER content. buildPkcs12Bundle generates
 * a fresh key pair and issues a certificate for it, signed by the supplied key or by itself, then
 * packs key, certificate and chain into password-protected PKCS#12 bytes. Distinguished-name
 * strings become RDN sequences through the shared OID_NAMES table, and X.509 certificates are read
 * through the standard CertificateFactory.
 */
package DalriNex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

/**
 * All members are static; the regex objects and the OID table are built once at class load and
 * shared by every call.
 */
class PemKeyUtil {

  public static final int CODE_0 = 0;
  public static final int CODE_1 = 1;
  public static final int CODE_2 = 2;
  public static final int CODE_3 = 3;
  public static final int CODE_4 = 4;
  public static final int CODE_5 = 5;
  public static final int CODE_6 = 6;
  public static final int CODE_7 = 7;
  public static final int CODE_8 = 8;
  public static final int CODE_9 = 9;
  public static final int CODE_10 = 10;
  public static final int CODE_11 = 11;
  public static final int CODE_12 = 12;
  public static final int CODE_13 = 13;
  public static final int CODE_MINUS_ONE = -1;
  public static final int MODE_0 = 0;
  public static final int MODE_1 = 1;
  public static final int MODE_2 = 2;
  
  public static final int BYTE_MASK = 255;
  /**
   * Parallel to KEY_USAGE_NAMES: the mask at index i is the single bit for the name at index i,
   * running from 128 down to 1, one bit per entry.
   */
  public static final int[] KEY_USAGE_BITS = {128, 64, 32, 16, 8, 4, 2, 1};
  public static final String[] KEY_USAGE_NAMES = {
    "Digital Signatures", "Key Authentication", 
    "Key Encryption", "Data Encryption", "Key Agreement", 
    "Certificate Signing", "Key Signing", "Encryption Only" 
  };
  /**
   * Kind codes read by loadKeyStore: 2 and 3 select a pkcs12 store, and every other value, listed
   * here or not, leaves jks.
   */
  public static final int KIND_0 = 0; 
  
  public static final int KIND_1 = 1; 
  public static final int KIND_2 = 2;
  
  public static final int KIND_3 = 3; 
  public static final int KIND_4 = 4;

  public static final int KIND_5 = 5;

  public static final int KIND_6 = 6; 

  public static final int KIND_7 = 7;
  public static final int KIND_8 = 8;
  
  public static final int KIND_9 = 9; 
  public static final int KIND_10 = 10;

  
  /**
   * Accepts CRLF, a lone CR or a lone LF; CRLF is listed first so a Windows line end counts as one
   * break rather than two.
   */
  public static final String NEWLINE_REGEX = "(?:\\r\\n|\\r|\\n)";
  public static final String WHITESPACE_REGEX = "[ \\t]";
  /**
   * One or more base64 alphabet characters followed by at most two '=' padding characters; line
   * breaks are outside it, so PEM_PATTERN matches a multi-line body line by line.
   */
  public static final String BASE64_REGEX = "[a-zA-Z0-9+/]+={0,2}";

  /**
   * Group 2 captures the four or five dashes and is back-referenced, so BEGIN and END must use the
   * same count; group 3 is the label (CERTIFICATE or words followed by PRIVATE KEY or PUBLIC KEY),
   * and the END line must repeat it via \3; group 8 holds optional Name: value header lines, where
   * a trailing backslash continues a value onto the next line; group 9 is the base64 body, each
   * line of which must end in a line break; group 10 is the END line.
   */
  public static String PEM_PATTERN_TEXT = "((-{4,5})"+WHITESPACE_REGEX+"?BEGIN ((((.+) (PRIVATE|PUBLIC)) KEY)|CERTIFICATE)"+WHITESPACE_REGEX+"?\\2)"
                          +NEWLINE_REGEX+"*((?:.*:(?:"+WHITESPACE_REGEX+"(?:[^\\\\\\r\\n]*(?:\\\\(?:\\r\\n|\\r|\\n)?)?)*)?(?:\\r\\n|\\r|\\n))*)"
                          +NEWLINE_REGEX+"*((?:"+BASE64_REGEX+"(?:\\r\\n|\\r|\\n)+)+)(\\2"+WHITESPACE_REGEX+"?END \\3"+WHITESPACE_REGEX+"?\\2)"
                          +NEWLINE_REGEX+"*";

  /**
   * Group 1 is a header name containing no colon, blank or line break; group 2 is its value, which
   * may run across lines as long as each continued line ends in a backslash; the final line break
   * is consumed but not captured.
   */
  public static String HEADER_PATTERN_TEXT = "([^: \\t\\r\\n]+)"+WHITESPACE_REGEX+"*:((?:[^\\\\\\r\\n]*(?:"
                              +WHITESPACE_REGEX+"*\\\\(?:\\r\\n|\\r|\\n))*)+)(?:\\r\\n|\\r|\\n)";
  
  /**
   * Matches a one-line SSH public key: group 1 is rsa or dsa, group 2 the base64 blob, group 3 the
   * optional text after one space; no other key type matches.
   */
  public static String SSH_PATTERN_TEXT = "ssh-(rsa|dsa) ([a-zA-Z0-9+/]+={0,2})(?: (.*))?";

  /**
   * Compiled once and shared by every caller; the flag value 6 is passed to Regex as given.
   */
  public static Regex PEM_PATTERN = new Regex(PEM_PATTERN_TEXT, 6);
  public static Regex HEADER_PATTERN = new Regex(HEADER_PATTERN_TEXT, 6);
  public static Regex SSH_PATTERN = new Regex(SSH_PATTERN_TEXT, 6);

  /**
   * Maps dotted attribute OIDs to the short names used in distinguished-name strings;
   * findOidByName reads it in reverse, so each short name must stay unique or the reverse lookup
   * depends on Hashtable iteration order.
   */
  protected static Hashtable OID_NAMES = new Hashtable(); 
  
  static {
    OID_NAMES.put("1.2.840.113549.1.9.1", "E");
    OID_NAMES.put("2.5.4.3", "CN");
    OID_NAMES.put("2.5.4.6", "C");
    OID_NAMES.put("2.5.4.7", "L");
    OID_NAMES.put("2.5.4.8", "S");
    OID_NAMES.put("2.5.4.9", "STREET");
    OID_NAMES.put("2.5.4.10", "O");
    OID_NAMES.put("2.5.4.11", "OU");
    OID_NAMES.put("2.5.4.12", "T");
    OID_NAMES.put("2.5.4.17", "PostalCode");
  }
  
  /**
   * Returns null for an OID not in the table, such as 2.5.4.5.
   */
  public static String getOidName(String oid) {
    return (String) OID_NAMES.get(oid);
  }

  /**
   * Splits a string like CN=Test, O=Acme into one single-valued RDN per name=value pair, in input
   * order. Spaces are dropped from names but kept in values, and double quotes are removed while
   * protecting the commas inside them. Every value is stored as UTF-8 bytes under the tag
   * stringTagFor picks. Trace: the comma after Test emits CN=Test, the space before O is skipped
   * in name mode, and the final e emits O=Acme.
   */
  public static RdnSequence parseDistinguishedName(String dn) {
    RdnSequence sequence = new RdnSequence();
    StringBuffer name = new StringBuffer();
    StringBuffer value = new StringBuffer();
    // expectName collects the attribute name until '='; quoting keeps commas inside the value;
    // expectSeparator marks that the current pair is complete and must be emitted in this same
    // iteration.
    boolean expectName = true;
    boolean quoting = false;
    boolean expectSeparator = false;

    for (int i = 0; i < dn.length(); i++) {
      char chr = dn.charAt(i);
      
      if (expectName) {
        if (chr == '=') {
          expectName = false;
        }
        else if (chr != ' ') {
          name.append(chr);
        }
      }
      else {
        if (quoting) {
          if (chr == '"') {
            quoting = false;
          }
          else {
            value.append(chr);
          }
        }
        else {
          if (chr == '"') {
            quoting = true;
          }
          else if (chr == ',') {
            expectName = true;
            expectSeparator = true;
          }
          else {
            value.append(chr);
          }
        }

        // The last character closes the final pair even without a comma; this check runs only in
        // value mode, so trailing text that never reaches an '=' is discarded.
        if (i == dn.length() - 1) {
          expectSeparator = true;
        }

        if (expectSeparator) {
          AttributeValuePair pair = new AttributeValuePair();
          // A name not in OID_NAMES, such as DC, is written as the type unchanged; a dotted OID
          // given in the input passes through the same way.
          String oid = findOidByName(name.toString());
          pair.type.value = oid;
          pair.value.tag = stringTagFor(oid);
          pair.value.data = Encoding.getBytes(value.toString(), "UTF-8");

          Rdn rdn = new Rdn();
          rdn.add(pair);

          sequence.add(rdn);
          expectSeparator = false;
          // Fresh buffers make the next pair start empty, so no text from the previous name or
          // value carries over.
          name = new StringBuffer();
          value = new StringBuffer();
        }
      }
    }

    return sequence;
  }

  private static String findOidByName(String name) {
    java.util.Iterator enumr = OID_NAMES.keySet().iterator();

    while (enumr.hasNext()) {
      String oid = (String) enumr.next();
      String oid_name = (String) OID_NAMES.get(oid);

      if (name.equals(oid_name)) {
        return oid;
      }
    }

    return name;
  }

  /**
   * Only the four listed OIDs, the first of which is the E attribute in OID_NAMES, get tag 22;
   * every other type, including names left unresolved by findOidByName, gets 19.
   */
  private static int stringTagFor(String oid) {
    if (oid.equals("1.2.840.113549.1.9.1") || oid.equals("0.9.2342.19200300.100.1.2.25") || 
      oid.equals("0.9.2342.19200300.100.1.3") || oid.equals("1.2.840.113549.1.9.2")) {
       return 22; // IA5String
    }

    return 19; // PrintableString
  }

  /**
   * Renders an instant in GMT as two-digit-year UTC time for years before 2050 and as
   * four-digit-year generalized time from 2050 on, both ending in Z. A year before 2050 yields 13
   * characters in the form yyMMddHHmmssZ; 2050 or later yields 15 characters in the form
   * yyyyMMddHHmmssZ.
   */
  public static String formatUtcTime(Date date) {
    DateFormat format = new SimpleDateFormat("yyMMddHHmmss");
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    String utc_time = format.format(date);
    utc_time += "Z";

    format = new SimpleDateFormat("yyyyMMddHHmmss");
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    String generalized_time = format.format(date);
    generalized_time += "Z";

    // The comparison is on the leading year digits of the generalized form, which yyyy always pads
    // to at least four.
    if (generalized_time.substring(0, 4).compareTo("2050") < 0) {
      return utc_time;
    }

    return generalized_time;
  }
 
  /**
   * Copies the numbers of an RSA entry into RsaKeyParams as toUnsignedBytes output and returns it
   * as Object for the caller to cast. Public values are filled first; when a private key exists,
   * its modulus (and for a CRT key its public exponent) overwrites them and the CRT fields are
   * added. Returns null when the entry has neither key, and both getters must return RSA types or
   * the casts throw ClassCastException.
   */
  public static Object encodeRsaKey(KeyStoreEntry key_handle) {
    RSAPrivateKey key = (RSAPrivateKey) key_handle.getPrivateKey();
    RSAPublicKey public_key = (RSAPublicKey) key_handle.getPublicKey();

    if (key == null && public_key == null) {
      return null;
    }

    RsaKeyParams parameters = new RsaKeyParams();

    if (key_handle.getPublicKey() != null) {
      parameters.modulus = PemKeyUtil.toUnsignedBytes(public_key.getModulus()); 
      parameters.publicExponent = PemKeyUtil.toUnsignedBytes(public_key.getPublicExponent());
    }

    if (key_handle.hasPrivateKey()) {
      parameters.modulus = PemKeyUtil.toUnsignedBytes(key.getModulus());
      parameters.privateExponent = PemKeyUtil.toUnsignedBytes(key.getPrivateExponent());

      // A plain RSAPrivateKey carries no primes, so primeP through crtCoefficient stay unset;
      // wrapRsaPrivateKey reads every one of them.
      if (key instanceof RSAPrivateCrtKey) {
        RSAPrivateCrtKey crt_key = (RSAPrivateCrtKey) key;
        parameters.publicExponent = PemKeyUtil.toUnsignedBytes(crt_key.getPublicExponent()); 
        parameters.primeP = PemKeyUtil.toUnsignedBytes(crt_key.getPrimeP());
        parameters.primeQ = PemKeyUtil.toUnsignedBytes(crt_key.getPrimeQ());
        parameters.primeExponentP = PemKeyUtil.toUnsignedBytes(crt_key.getPrimeExponentP());
        parameters.primeExponentQ = PemKeyUtil.toUnsignedBytes(crt_key.getPrimeExponentQ());
        parameters.crtCoefficient = PemKeyUtil.toUnsignedBytes(crt_key.getCrtCoefficient());
      }
    }

    return parameters;
  }

  /**
   * Same pattern for DSA: y comes from the public key, x from the private key, and p, g and q from
   * the domain parameters, where the private key's parameters replace the public key's when both
   * exist. Returns null with neither key; p, g and q stay unset when no parameters are found.
   */
  public static Object encodeDsaKey(KeyStoreEntry key_handle) {
    DSAPrivateKey key = (DSAPrivateKey) key_handle.getPrivateKey();
    DSAPublicKey public_key = (DSAPublicKey) key_handle.getPublicKey();

    if (key == null && public_key == null) {
      return null;
    }

    DsaKeyParams parameters = new DsaKeyParams();
    DSAParams params = null;

    if (key_handle.getPublicKey() != null) {
      parameters.y = PemKeyUtil.toUnsignedBytes(public_key.getY());
      params = public_key.getParams();
    }

    if (key_handle.hasPrivateKey()) {
      parameters.x = PemKeyUtil.toUnsignedBytes(key.getX());
      params = key.getParams();
    }

    if (params != null) {
      parameters.p = PemKeyUtil.toUnsignedBytes(params.getP());
      parameters.g = PemKeyUtil.toUnsignedBytes(params.getG());
      parameters.q = PemKeyUtil.toUnsignedBytes(params.getQ());
    }

    return parameters;
  }

  /**
   * Returns the big-endian two's-complement form from toByteArray, which carries a leading zero
   * byte whenever the magnitude's top bit is set (255 gives 00 FF); null maps to null.
   */
  private static byte[] toUnsignedBytes(BigInteger integer) {
    if (integer == null) {
      return null;
    }

    return integer.toByteArray();
  }

  /**
   * Chooses the store type from kind and returns KeyStore.getInstance for it, using the named
   * provider when provider is non-empty. The store comes back uninitialised, so the caller must
   * call load before use. KIND_3 gives pkcs12, while KIND_7 or any unlisted value keeps jks. Any
   * failure, including an unknown provider or type, becomes ExtensionException 271.
   */
  public static KeyStore loadKeyStore(int kind, String provider) {
    String ks_type = "jks";

    switch (kind) {
      case KIND_0:
        break;
      case KIND_1:
        break;
      case KIND_2:
        ks_type = "pkcs12";
        break;
      case KIND_3:
        ks_type = "pkcs12";
        break;
      case KIND_4:
        ks_type = "jks";
        break;
      case KIND_5:
        ks_type = "jks";
        break;
      case KIND_9: 
        break;
      case KIND_10: 
        break;
    }

    try {
      KeyStore keyStore = null;
      
      if (provider != null && provider.length() > 0) {
        keyStore = KeyStore.getInstance(ks_type, provider);
      }
      else
      {
        keyStore = KeyStore.getInstance(ks_type);
      }
      return keyStore;
    } catch (Exception ex) {
      ExtensionException exception = new ExtensionException(271,
                                          "Cannot open certificate store: "+ExtensionException.describe(ex));
      throw exception;
    }
  }


  /**
   Loads the binary contents of the specified file and returns them as byte[].
   
   @param file_path
      The full path of the file to read.
      
   @return The binary contents of the specified file.
  */
  public static byte[] readFileBytes(String file_path) {
    FileInputStream stream = null;

    try {
      stream = new FileInputStream(file_path);
    } 
    catch (IOException ex) {
      ExtensionException exception = new ExtensionException(303,
                                          "Could not open file ("+file_path+").");
      throw exception;
    }

    // The buffer is sized once from File.length cast to int, so the whole file must fit in one
    // array and the loop below reads at most this many bytes.
    File file = new File(file_path);
    int file_size = (int) file.length();

    byte[] buffer = new byte[file_size];
    int read_bytes = 0;
    int bytes_read = 0;
    
    try {
      // Reads until the stream reports end of data or the buffer is full; once full, the requested
      // length is zero, read returns 0 and the loop ends. An empty file never enters the body and
      // returns an empty array.
      while ((read_bytes = stream.read(buffer, bytes_read, buffer.length - bytes_read)) > 0 &&
              bytes_read < buffer.length) {
        bytes_read = bytes_read + read_bytes;
      }
    } 
    catch (IOException ex) {
      ExtensionException exception = new ExtensionException(305,
                                          "Could not read file contents ("+file_path+").");
      throw exception;
    }
    finally {
      // Runs on every path after a successful open, including a failed read; a close failure is
      // ignored, so it never hides the read result.
      try {
        stream.close();
      } catch (IOException ex) {}    
    }

    // A file that shrank after sizing leaves the buffer partly filled, which is reported as 305
    // rather than returned with trailing zeros.
    if (bytes_read < buffer.length) {
      ExtensionException exception = new ExtensionException(305,
                                          "Could not read file contents: reached unexpected EOF ("+file_path+").");
      throw exception;
    }

    return buffer;
  }


  /**
   * Hashes plain_text with the Digest2 named by algorithm and returns the digest bytes as text
   * from Encoding.toHexString. Null or empty input gives an empty string. A failing digest leaves
   * digest as Encoding.EMPTY, and that is what gets converted.
   */
  public static String encryptToBase64(String algorithm, byte[] plain_text) {
    if (plain_text == null || plain_text.length == 0) {
      return "";
    }

    byte[] digest = Encoding.EMPTY;

    try {
      digest = Digest2.create(algorithm).hash(plain_text);
    } catch (Exception ex) {}

    String encoded_string = Encoding.toHexString(digest, 0, digest.length);

    return encoded_string;
  }


  /**
   * Returns the decoded body of a PEM block, or the input unchanged when the whole text is not one
   * PEM block, such as raw DER. Headers in group 8 are ignored here, so an encrypted body comes
   * back still encrypted for decryptPemBody.
   */
  protected static byte[] extractPemBody(byte[] pem_buffer) {
    String text = Encoding.toText(pem_buffer);
    
    RegexMatch matcher = PEM_PATTERN.match(text);

    if (matcher.matches() == false) {
      return pem_buffer;
    }

    String body_only = matcher.group(9);
    byte[] der_buffer = Encoding.toBytes(body_only);
    // Group 9 is base64 text, which ensurePositive decodes because it is not binary.
    der_buffer = ensurePositive(der_buffer);

    return der_buffer;
  }


  /**
   * Decodes input that Encoding.isBinary reports as non-binary as base64 and passes binary input
   * through, so the DER and base64 forms of the same data both come out as raw bytes.
   */
  public static byte[] ensurePositive(byte[] der_buffer) {
    if (!Encoding.isBinary(der_buffer)) {
      der_buffer = Encoding.decodeBase64(der_buffer);
    }

    return der_buffer;
  }

  /**
   * Decrypts a PEM body according to its Proc-Type cipher name; a null proc_type or none in any
   * case returns the body unchanged. Only DES-EDE3-CBC and 3des-cbc, matched case-sensitively, are
   * accepted, and anything else throws 271. The 24-byte key is derived from passphrase with
   * dek_info as salt. dek_info also serves as the IV unless zero_iv asks for a fresh 8-byte IV
   * array, and that flag is passed on to the key derivation too.
   */
  public static byte[] decryptPemBody(byte[] pem_body, String passphrase, String proc_type, 
    byte[] dek_info, boolean zero_iv) {

    if (proc_type != null && !proc_type.equalsIgnoreCase("none")) {
      SymmetricAlgorithm algorithm = null;
      byte[] key = null;
      byte[] iv = null;

      if (proc_type.equals("DES-EDE3-CBC") || proc_type.equals("3des-cbc")) {
        key = new byte[24];

        if (zero_iv) {
          iv = new byte[8];
        }

        try {
          algorithm = CryptoHelper.create("3des");
        } catch (Exception ex) {
          throw new ExtensionException(271, ExtensionException.describe(ex));
        }
      }
      else {
        ExtensionException exception = new ExtensionException(271,
                                            "Cannot open certificate store: unknown algorithm identifer "
                                                                              +"\""+proc_type+"\".");   
        throw exception;
      }

      // Mode 1 and padding 2 are the same values encryptTripleDes sets, which its output needs in
      // order to decrypt here.
      CryptoHelper.setMode(algorithm, 1);  
      CryptoHelper.setPadding(algorithm, 2);
      
      try {
        KeyDeriver generator = new KeyDeriver();
        generator.setPassword(passphrase);
        generator.setSalt(dek_info);
        generator.deriveKey(0, key, null, zero_iv);

        // With zero_iv false this inverts encryptTripleDes(data, passphrase, dek_info), which
        // derives the key with the same arguments and uses dek_info as the IV.
        pem_body = algorithm.createDecryptor(key, zero_iv ? iv : dek_info).transform(pem_body, 0, pem_body.length);
      }
      catch (Exception ex) {
        ExtensionException exception = new ExtensionException(271,
                                          "Cannot open certificate store: could not decrypt data ("
                                                                      +ExtensionException.describe(ex)+").");
        throw exception;    
      }
    }

    return pem_body;
  }


  /**
   * Encrypts with a 24-byte key derived from passphrase using iv as the salt, so the same iv bytes
   * both salt the key and start the cipher chain; iv and passphrase are all a reader needs to
   * decrypt.
   */
  public static byte[] encryptTripleDes(byte[] plain_text, String passphrase, byte[] iv) {
    SymmetricAlgorithm algorithm = null;
    byte[] key = new byte[24];

    try {
      algorithm = CryptoHelper.create("3des");
    } catch (Exception ex) {
      throw new ExtensionException(271, ExtensionException.describe(ex));
    }

    CryptoHelper.setMode(algorithm, 1);
    CryptoHelper.setPadding(algorithm, 2);
    
    try {
      KeyDeriver generator = new KeyDeriver();
      generator.setPassword(passphrase);
      generator.setSalt(iv);
      generator.deriveKey(0, key, null, false);
    
      return algorithm.createEncryptor(key, iv).transform(plain_text, 0, plain_text.length);
    } catch (Exception ex) {
      ExtensionException exception = new ExtensionException(271,
                                                    "Could not encrypt data ("+ExtensionException.describe(ex)+").");
      throw exception;
    }
  }


  /**
   * Produces an encrypted PEM block. Eight random bytes serve as salt and IV, and their hex form
   * goes into the DEK-Info header; the blank line after the headers separates them from the body.
   * decryptPemBody with proc_type DES-EDE3-CBC, the parsed DEK-Info bytes and zero_iv false
   * reverses it.
   */
  public static byte[] encryptPemBlock(byte[] der_buffer, String label, String passphrase) {
    byte[] dek_info = CryptoHelper.randomBytes(8);
    byte[] encrypted_bytes = encryptTripleDes(der_buffer, passphrase, dek_info);
    String hex_string = Encoding.toHexString(dek_info, 0, dek_info.length);
    String headers = "Proc-Type: 4,ENCRYPTED\r\nDEK-Info: DES-EDE3-CBC," + hex_string + "\r\n\r\n";
     
    return Encoding.wrapPem(encrypted_bytes, label, 5, 64, headers);
  }

  /**
   * Builds a version-0 private-key info around an encoded RSA private key whose eight integers all
   * pass through ensureLeadingZero, so every one must be non-null and non-empty.
   */
  public static KeyInfo wrapRsaPrivateKey(RsaKeyParams parameters) {
    RsaPrivateKey key = new RsaPrivateKey();
    key.version.value = 0;

    key.modulus.data = ensureLeadingZero(parameters.modulus);
    key.publicExponent.data = ensureLeadingZero(parameters.publicExponent);
    key.privateExponent.data = ensureLeadingZero(parameters.privateExponent);
    key.prime1.data = ensureLeadingZero(parameters.primeP);
    key.prime2.data = ensureLeadingZero(parameters.primeQ);
    key.exponent1.data = ensureLeadingZero(parameters.primeExponentP);
    key.exponent2.data = ensureLeadingZero(parameters.primeExponentQ);
    key.coefficient.data = ensureLeadingZero(parameters.crtCoefficient);
    key.otherPrimeInfos.present = false;

    KeyInfo info = new KeyInfo();
    info.version.value = 0;

    info.privateKeyAlgorithm.algorithm.value = "1.2.840.113549.1.1.1";  
    info.privateKey.data = key.encode();
    info.attributes.present = true;

    return info;
  }

  /**
   * Puts p, q and g into the algorithm parameters and the private value x alone, as one INTEGER,
   * into the private-key octets; all four must be present.
   */
  private static KeyInfo wrapDsaPrivateKey(DsaKeyParams parameters) {
    DsaParameters dsa_params = new DsaParameters();
    dsa_params.g.data = ensureLeadingZero(parameters.g);
    dsa_params.p.data = ensureLeadingZero(parameters.p);
    dsa_params.q.data = ensureLeadingZero(parameters.q);
  
    IntegerElement key = new IntegerElement();
    key.data = ensureLeadingZero(parameters.x);
  
    KeyInfo info = new KeyInfo();
    info.version.value = 0;

    info.privateKeyAlgorithm.algorithm.value = "1.2.840.10040.4.1";
    info.privateKeyAlgorithm.parameters = dsa_params;

    info.privateKey.data = key.encode();
    info.attributes.present = true;

    return info;
  }

  /**
   * Creates a new key pair of key_size bits and a certificate for certificate_subject holding its
   * public key, and returns both as PKCS#12 bytes protected by passphrase. When key_material is
   * given, its subject becomes the issuer, its private key signs and its chain is appended;
   * otherwise the certificate is self-signed with the new key. The private key and the
   * certificates go into separately encrypted parts, and a MAC over both closes the result.
   * extensions must not be null.
   */
  public static byte[] buildPkcs12Bundle(String certificate_subject, int serial_number, String passphrase, 
    int validity_years, KeyStoreEntry key_material, KeyStoreEntry signing_params, Vector extensions, 
    int key_size, String algorithm) throws Exception {

    String key_oid = "1.2.840.113549.1.1.1";
    String sign_oid = signatureOidFor(algorithm);

    // DSA is chosen when the signing entry is DSA, or else when signing_params is DSA or algorithm
    // is exactly DSA. The && binds tighter, so algorithm DSA selects DSA even with a null
    // signing_params or an RSA key_material. Otherwise RSA is used with the OID from
    // signatureOidFor.
    if (key_material != null && key_material.getAlgorithm().equals("DSA")) {
      key_oid = "1.2.840.10040.4.1";
      sign_oid = "1.2.840.10040.4.3";
    }
    else if (signing_params != null && signing_params.getAlgorithm().equals("DSA") || "DSA".equals(algorithm)) {
      key_oid = "1.2.840.10040.4.1";
      sign_oid = "1.2.840.10040.4.3";
    }

    AsymmetricAlgorithm signer = null;
    KeyInfo key_info = null;    
    //build key/alg info structure and private key signer.
    if (key_oid.equals("1.2.840.113549.1.1.1")) {
      // generateKeyPair(true) supplies the private parts for the key bag; the public-key step
      // later calls generateKeyPair(false) on this same signer object, and the self-signed path
      // signs with it.
      signer = new RsaPkcs1Algorithm();
      signer.setKeySize(key_size);
      RsaKeyParams parameters = ((RsaPkcs1Algorithm) signer).generateKeyPair(true);
      key_info = wrapRsaPrivateKey(parameters);
    } else if (key_oid.equals("1.2.840.10040.4.1")) {
      signer = new DsaAlgorithm();
      signer.setKeySize(key_size);
      DsaKeyParams parameters = ((DsaAlgorithm) signer).generateKeyPair(true);
      key_info = wrapDsaPrivateKey(parameters);
    }

    /**build encryption algorithm using certificate secret. */
    PbeParameters pbe_params = new PbeParameters();
    // The salt and the 2000 iterations are written into the key bag's parameters and also fed to
    // pbeCipher, so a reader can derive the same key from the stored values.
    byte[] salt_bytes = CryptoHelper.randomBytes(8);
    CryptoHelper.fillRandom(salt_bytes);
    pbe_params.salt.data = salt_bytes;
    pbe_params.iterations.value = 2000;

    EncryptedKeyBag pbe_parameters = new EncryptedKeyBag();
    // With this OID, pbeCipher derives a 192-bit key and uses PbeTripleDesCipher.
    pbe_parameters.encryptionAlgorithm.algorithm.value = "1.2.840.113549.1.12.1.3";
    pbe_parameters.encryptionAlgorithm.parameters = pbe_params;

    byte[] plain_text = key_info.encode();
    pbe_parameters.encryptedData.data = pbeCipher(plain_text, "1.2.840.113549.1.12.1.3", 
      pbe_params.salt.data, pbe_params.iterations.value, passphrase);

    /**create localKeyID. */
    Pkcs12Attribute local_key_id = new Pkcs12Attribute();
    local_key_id.type.value = "1.2.840.113549.1.9.21";
    ContentBytes inner_local_key_id = new ContentBytes();
    // The same attribute object is later attached to the leaf certificate bag, so the key and the
    // certificate carry an identical local key ID that pairs them.
    inner_local_key_id.data = Encoding.longToBytes(16777216, 4);

    local_key_id.values.add(inner_local_key_id);

    // friendly name attribute made of 18 random digits
    Pkcs12Attribute cert_name = new Pkcs12Attribute();
    cert_name.type.value = "1.2.840.113549.1.9.20";
    String cert_name_value = "";
    Random random = new Random();
    // Each nextInt(9) yields a digit from 0 to 8, giving an 18-character name.
    for (int i = 0; i < 18; i++) {
      cert_name_value += String.valueOf(random.nextInt(9));
    }
    Element cert_name_buffer = new Element();
    // The name is stored under tag 30 as UTF-16BE bytes, two per digit, 36 in all.
    cert_name_buffer.setTag(30);
    cert_name_buffer.data = Encoding.getBytes(cert_name_value, "UTF-16BE");
    cert_name.values.add(cert_name_buffer);

    /**build safe bags - key safe bag.*/
    Pkcs12SafeBag key_bag = new Pkcs12SafeBag();
    key_bag.headerCodec.value = "1.2.840.113549.1.12.10.1.2";
    key_bag.bodyCodec.value = pbe_parameters;
    key_bag.flagCodec.add(local_key_id);
    key_bag.flagCodec.add(cert_name);

    // build final private key safe contents struct.
    SafeBagList safe_contents = new SafeBagList();
    safe_contents.add(key_bag);
    ContentBytes content_bytes = new ContentBytes();
    // salt_bytes is refilled further down for the certificate bags, so the key bag list has to be
    // encoded here first to keep the salt its data was encrypted with.
    content_bytes.data = safe_contents.encode();

    ContentInfo key_content_info = new ContentInfo();
    key_content_info.contentType.value = "1.2.840.113549.1.7.1";
    key_content_info.content.value = content_bytes;

    //1) version
    Version version = new Version();
    // Value 2 marks an X.509 version 3 certificate, which the extensions field requires.
    version.value = 2; 

    Certificate2 real_cert = new Certificate2();
    // The serial number set next is the four bytes of serial_number read as a positive BigInteger;
    // toByteArray drops leading zero bytes and adds one back only when the top bit is set, so 5
    // becomes the single byte 05.
    real_cert.tbsCertificate.version.value = version;

    //2) serial number
    real_cert.tbsCertificate.serialNumber.data = new BigInteger(1, Encoding.longToBytes(serial_number, 4)).toByteArray();

    //3) issuer name
    if (key_material == null) {
      // Without key_material the issuer equals the subject, as a self-signed certificate needs.
      real_cert.tbsCertificate.issuer = parseDistinguishedName(certificate_subject);
    }
    else {
      real_cert.tbsCertificate.issuer = parseDistinguishedName(key_material.getSubject());
    }

    //4) validity
    real_cert.tbsCertificate.validity.notBefore.value = formatUtcTime(new Date());
    Calendar validity_to = Calendar.getInstance();
    // Calendar adds the years in the default time zone; formatUtcTime then renders both ends in
    // GMT.
    validity_to.add(Calendar.YEAR, validity_years);
    real_cert.tbsCertificate.validity.notAfter.value = formatUtcTime(validity_to.getTime());

    //5) subject name
    real_cert.tbsCertificate.subject = parseDistinguishedName(certificate_subject);

    //6) public key
    byte[] key_blob_bytes = null;

    if (key_oid.equals("1.2.840.113549.1.1.1")) {
      // These public values come from the same signer that produced the private key bag, so
      // certificate and key match.
      RsaKeyParams key = ((RsaPkcs1Algorithm) signer).generateKeyPair(false);

      RsaPublicKey partial_sequence = new RsaPublicKey();
      partial_sequence.responseCodec.data = ensureLeadingZero(key.publicExponent);
      partial_sequence.requestCodec.data = ensureLeadingZero(key.modulus);

      key_blob_bytes = partial_sequence.encode();

      // bit string content starts with the unused-bits byte
      byte[] new_blob_bytes = new byte[key_blob_bytes.length + 1];
      System.arraycopy(key_blob_bytes, 0, new_blob_bytes, 1, key_blob_bytes.length);

      real_cert.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithm.value = "1.2.840.113549.1.1.1";
      real_cert.tbsCertificate.subjectPublicKeyInfo.subjectPublicKey.data = new_blob_bytes;
      real_cert.tbsCertificate.signature.algorithm.value = sign_oid;

    } else if (key_oid.equals("1.2.840.10040.4.1")) {
      DsaKeyParams key = ((DsaAlgorithm) signer).generateKeyPair(false);

      DsaParameters algorithm_params = new DsaParameters();
      algorithm_params.g.data = ensureLeadingZero(key.g);
      algorithm_params.p.data = ensureLeadingZero(key.p);
      algorithm_params.q.data = ensureLeadingZero(key.q);

      IntegerElement raw_key_blob = new IntegerElement();
      raw_key_blob.data = ensureLeadingZero(key.y);

      key_blob_bytes = raw_key_blob.encode();

      // bit string content starts with the unused-bits byte
      byte[] new_blob_bytes = new byte[key_blob_bytes.length + 1];
      
      System.arraycopy(key_blob_bytes, 0, new_blob_bytes, 1, key_blob_bytes.length);

      real_cert.tbsCertificate.subjectPublicKeyInfo.algorithm.algorithm.value = "1.2.840.10040.4.1";
      real_cert.tbsCertificate.subjectPublicKeyInfo.subjectPublicKey.data = new_blob_bytes;
      real_cert.tbsCertificate.subjectPublicKeyInfo.algorithm.parameters = algorithm_params;
      real_cert.tbsCertificate.signature.algorithm.value = sign_oid;
    }

    //7) extensions
    if (extensions.size() > 0) {
      real_cert.tbsCertificate.extensions.present = true;
      ExtensionsSequence extension_list = new ExtensionsSequence();

      for (int i = 0; i < extensions.size(); i++) {
        CertificateExtension extension = (CertificateExtension) extensions.get(i);
        String extension_oid = extension.getOid();
        ExtensionEntry entry = new ExtensionEntry();
        entry.extnId.value = extension_oid;
        entry.extnValue.data = extension.getValue();
        entry.critical.present = false;
        extension_list.add(entry);
      }

      real_cert.tbsCertificate.extensions.data = extension_list.encode();
    }

    //8) signature - with the signing key if given, else self-signed
    if (key_material != null) {
      // Key algorithm code 1 takes the RSA path and code 2 the DSA path; the signature covers the
      // encoded TBS part, so every TBS field must be set before this point.
      if (key_material.getKeyAlgorithmCode() == 1) {
        real_cert.signatureAlgorithm.algorithm.value = sign_oid;
        RsaKeyParams signing_key = (RsaKeyParams) encodeRsaKey(key_material);
        RsaPkcs1Algorithm rsa_signer = new RsaPkcs1Algorithm();
        rsa_signer.importParameters(signing_key);
        // digestFor maps sign_oid to the hash, so an algorithm name that signatureOidFor did not
        // recognise arrives here unchanged and fails with Unsupported hash.
        key_blob_bytes = rsa_signer.sign(real_cert.tbsCertificate.encode(), digestFor(sign_oid));
      } else if (key_material.getKeyAlgorithmCode() == 2) {
        real_cert.signatureAlgorithm.algorithm.value = sign_oid;
        DsaKeyParams signing_key = (DsaKeyParams) encodeDsaKey(key_material);
        DsaAlgorithm dsa_signer = new DsaAlgorithm();
        dsa_signer.importParameters(signing_key);
        byte[] sign_blob_bytes = dsa_signer.sign(real_cert.tbsCertificate.encode());

        DsaSignature signature_sequence = new DsaSignature();
        // The raw DSA signature is read as r in its first 20 bytes and s in the next 20, so the
        // signer must return at least 40 bytes in that layout.
        signature_sequence.r.data = Encoding.copyOf(sign_blob_bytes, 0, 20);
        signature_sequence.s.data = Encoding.copyOf(sign_blob_bytes, 20, 20);

        key_blob_bytes = signature_sequence.encode();
      }
    } else if (key_oid.equals("1.2.840.113549.1.1.1")) {
      real_cert.signatureAlgorithm.algorithm.value = sign_oid; 

      key_blob_bytes = ((RsaPkcs1Algorithm) signer).sign(real_cert.tbsCertificate.encode(), digestFor(sign_oid));
    } else if (key_oid.equals("1.2.840.10040.4.1")) {
      real_cert.signatureAlgorithm.algorithm.value = sign_oid;

      byte[] sign_blob_bytes = ((DsaAlgorithm) signer).sign(real_cert.tbsCertificate.encode());

      DsaSignature signature_sequence = new DsaSignature();
      signature_sequence.r.data = Encoding.copyOf(sign_blob_bytes, 0, 20);
      signature_sequence.s.data = Encoding.copyOf(sign_blob_bytes, 20, 20);

      key_blob_bytes = signature_sequence.encode();
    }

    // The signature bytes get the same leading zero unused-bits byte as the public key bit string.
    byte[] signature = new byte[key_blob_bytes.length + 1];
    System.arraycopy(key_blob_bytes, 0, signature, 1, key_blob_bytes.length);
    
    real_cert.signatureValue.data = signature;

    //build output cert container structure
    ContentBytes cert_container = new ContentBytes();
    cert_container.data = real_cert.encode();

    SafeBagList cert_contents = new SafeBagList();
    addCertBag(cert_contents, local_key_id, cert_container);

    /*add the certificate chain of the signing key.*/
    if (key_material != null) {
      // getCertificateChain must not return null; each chain certificate is stored in its DER form
      // from getEncoded, without a local key ID.
      java.security.cert.Certificate[] certificate_chain = key_material.getCertificateChain();
      for (int i = 0; i < certificate_chain.length; i++) {
        ContentBytes current_certificate_container = new ContentBytes();
        current_certificate_container.data = certificate_chain[i].getEncoded();
        addCertBag(cert_contents, null, current_certificate_container);
      }
    }

    // fresh salt for the certificate bags
    CryptoHelper.fillRandom(salt_bytes);
    pbe_params.salt.data = salt_bytes;

    /*encrypt the certificate bags.*/
    Pkcs7EncryptedData cert_pbe = new Pkcs7EncryptedData();
    cert_pbe.version.value = 0;
    cert_pbe.encryptedContentInfo.contentType.value = "1.2.840.113549.1.7.1";
    // With this OID, pbeCipher derives a 40-bit key and uses PbeRc2Cipher, with the same 2000
    // iterations as the key bag.
    cert_pbe.encryptedContentInfo.contentEncryptionAlgorithm.algorithm.value = "1.2.840.113549.1.12.1.6";
    cert_pbe.encryptedContentInfo.contentEncryptionAlgorithm.parameters = pbe_params;
    cert_pbe.encryptedContentInfo.encryptedContent.data = pbeCipher(cert_contents.encode(), "1.2.840.113549.1.12.1.6", 
      pbe_params.salt.data, pbe_params.iterations.value, passphrase);

    ContentInfo cert_content_info = new ContentInfo();
    // The certificate bags travel as PKCS#7 encrypted-data content, while the key bag sits in
    // plain data content because the bag itself is already encrypted.
    cert_content_info.contentType.value = "1.2.840.113549.1.7.6";
    cert_content_info.content.value = cert_pbe;

    //build pkcs12 structure.
    AuthenticatedSafe authenticated_safe = new AuthenticatedSafe();
    authenticated_safe.add(key_content_info);
    authenticated_safe.add(cert_content_info);

    MacData encrypted_safe = new MacData();
    encrypted_safe.mac.digestAlgorithm.algorithm.value = "1.3.14.3.2.26";
    encrypted_safe.mac.digestAlgorithm.parameters.setPresent(false);

    byte[] uint_buffer = new byte[20];
    CryptoHelper.fillRandom(uint_buffer);

    encrypted_safe.macSalt.data = uint_buffer;
    encrypted_safe.mac.digest.data = dec_key_blob(authenticated_safe.encode(), uint_buffer, passphrase);
    // Leaving iterations out matches dec_key_blob, which derives the MAC key with one iteration,
    // the count readers assume when the field is absent.
    encrypted_safe.iterations.setPresent(false);

    Pkcs12Pfx pfx = new Pkcs12Pfx();
    pfx.nameCodec.value = 3;
    pfx.valueCodec.contentType.value = "1.2.840.113549.1.7.1";
    // The MAC above was computed over authenticated_safe.encode(); the structure is encoded again
    // here, so it must not change between the two calls.
    pfx.valueCodec.content.value = new ContentBytes(authenticated_safe.encode());
    pfx.flagCodec = encrypted_safe;

    return pfx.encode();
  }

  /**
   * Maps a signature OID to its hash: the MD2, MD5, SHA-256, SHA-384, SHA-512 and SHA-224 OIDs
   * give a Digest2 by name, the SHA-1 OID gives a plain Digest, and any other value throws
   * CryptoException.
   */
  private static Digest2 digestFor(String algorithm) throws CryptoException {
    if (algorithm.equals("1.2.840.113549.1.1.2")) {
      return new Digest2("MD2");
    }
    else if (algorithm.equals("1.2.840.113549.1.1.4")) {
      return new Digest2("MD5");
    }
    else if (algorithm.equals("1.2.840.113549.1.1.5")) {
      return new Digest();
    }
    else if (algorithm.equals("1.2.840.113549.1.1.11")) {
      return new Digest2("SHA256");
    }
    else if (algorithm.equals("1.2.840.113549.1.1.12")) {
      return new Digest2("SHA384");
    }
    else if (algorithm.equals("1.2.840.113549.1.1.13")) {
      return new Digest2("SHA512");
    }
    else if (algorithm.equals("1.2.840.113549.1.1.14")) {
      return new Digest2("SHA224");
    }

    throw new CryptoException("Unsupported hash.");
  }

  /**
   * Finds a hash name anywhere in algorithm, ignoring case, and returns the matching RSA signature
   * OID; sha256WithRSA becomes SHA256WITHRSA and gives 1.2.840.113549.1.1.11. Checks run MD2, MD5,
   * SHA-1, SHA-256, SHA-384, SHA-512, SHA-224, and the first hit wins. Null or empty input gives
   * the SHA-1 OID, and a string naming none of them, such as DSA, is returned unchanged.
   */
  public static String signatureOidFor(String algorithm) {
      if (algorithm != null && algorithm.length() > 0) {
        String upper = algorithm.toUpperCase();

        if (upper.indexOf("MD2") >= 0) {
          return "1.2.840.113549.1.1.2";
        }
        else if (upper.indexOf("MD5") >= 0) {
          return "1.2.840.113549.1.1.4";
        }
        else if (upper.indexOf("SHA1") >= 0 || upper.indexOf("SHA-1") >= 0) {
          return "1.2.840.113549.1.1.5";
        }
        else if (upper.indexOf("SHA256") >= 0 || upper.indexOf("SHA-256") >= 0) {
          return "1.2.840.113549.1.1.11";
        }
        else if (upper.indexOf("SHA384") >= 0 || upper.indexOf("SHA-384") >= 0) {
          return "1.2.840.113549.1.1.12";
        }
        else if (upper.indexOf("SHA512") >= 0 || upper.indexOf("SHA-512") >= 0) {
          return "1.2.840.113549.1.1.13";
        }
        else if (upper.indexOf("SHA224") >= 0 || upper.indexOf("SHA-224") >= 0) {
          return "1.2.840.113549.1.1.14";
        }
      }
      else {
        return "1.2.840.113549.1.1.5";
      }

      return algorithm;
    }

  /**
   * Encrypts data for a PKCS#12 password-based OID. The OID fixes the key length and the cipher
   * class: .3 gives 192 bits, a 24-byte key; .6 gives 40 bits, 5 bytes. A SHA1-based
   * PbeKeyGenerator derives the key and an 8-byte IV from passphrase, salt and iteration. An
   * unlisted OID keeps 40 bits and returns an empty array, and any exception is reported as 271
   * with a wrong-password message.
   */
  private static byte[] pbeCipher(byte[] cert, String cipher, byte[] salt, int iteration,
    String passphrase) {

    int key_size = 40;

    if (cipher.equals("1.2.840.113549.1.12.1.1")) { 
      key_size = 128;
    }
    else if (cipher.equals("1.2.840.113549.1.12.1.2")) {
      key_size = 40;
    }
    else if (cipher.equals("1.2.840.113549.1.12.1.3")) {
      key_size = 192;
    }
    else if (cipher.equals("1.2.840.113549.1.12.1.4")) {
      key_size = 128;
    }
    else if (cipher.equals("1.2.840.113549.1.12.1.5")) {
      key_size = 128;
    }
    else if (cipher.equals("1.2.840.113549.1.12.1.6")) {
      key_size = 40;
    }

    PbeKeyGenerator pbkdf12 = new PbeKeyGenerator();
    pbkdf12.setSalt(salt);
    pbkdf12.setHashAlgorithm("SHA1");
    pbkdf12.setPassword(passphrase);

    try {
      byte[] key = pbkdf12.deriveKey(iteration, key_size/8);
      byte[] iv = pbkdf12.deriveIv(iteration, 8);

      if (cipher.equals("1.2.840.113549.1.12.1.1") || cipher.equals("1.2.840.113549.1.12.1.2")) {
        return PbeRc4Cipher.encrypt(cert, key);
      }
      else if (cipher.equals("1.2.840.113549.1.12.1.3") || cipher.equals("1.2.840.113549.1.12.1.4")) {
        return PbeTripleDesCipher.encrypt(cert, key, iv);
      }
      else if (cipher.equals("1.2.840.113549.1.12.1.5") || cipher.equals("1.2.840.113549.1.12.1.6")) {
        return PbeRc2Cipher.encrypt(cert, key, iv, key_size);
      }

      return Encoding.EMPTY;
    } catch (Exception ex) {
      throw new ExtensionException(271,
                                              "Cannot open certificate store: The specified password is not correct."); 
    }
  }

  /**
   * Prepends a zero byte when the first byte has its top bit set, so the bytes read as a
   * non-negative INTEGER: 80 01 becomes 00 80 01, while 7F 01 is returned as is. bytes must be
   * non-null and non-empty.
   */
  private static byte[] ensureLeadingZero(byte[] bytes) {
    if ((bytes[0] & 0xff) >= 128) {
      byte[] buffer = new byte[bytes.length + 1];
      System.arraycopy(bytes, 0, buffer, 1, bytes.length);
      return buffer;
    }

    return bytes;
  }

  /**
   * Wraps one encoded certificate in a certificate bag inside a safe bag and appends it to
   * safeContents; localKeyID is attached only when non-null.
   */
  private static void addCertBag(SafeBagList safeContents, Pkcs12Attribute localKeyID, ContentBytes certificate) {
    Pkcs12CertBag bag = new Pkcs12CertBag();
    bag.contentType.value = "1.2.840.113549.1.9.22.1";
    bag.certificates.value = certificate;
    
    Pkcs12SafeBag safe_bag = new Pkcs12SafeBag();
    safe_bag.headerCodec.value = "1.2.840.113549.1.12.10.1.3";
    safe_bag.bodyCodec.value = bag;

    if (localKeyID != null) {
      safe_bag.flagCodec.add(localKeyID);
    }
    
    safeContents.add(safe_bag);
  }

  /**
   * Derives a 20-byte key from passphrase and the salt dec_key with one iteration, then returns
   * DesCipher's compute result over key, the data being authenticated. Any failure becomes
   * ExtensionException 222.
   */
  private static byte[] dec_key_blob(byte[] key, byte[] dec_key, String passphrase) {
    PbeKeyGenerator generator = new PbeKeyGenerator();
    generator.setSalt(dec_key);
    generator.setHashAlgorithm("SHA1");
    generator.setPassword(passphrase);

    try {  
      byte[] mac_key = generator.deriveMacKey(1, 20);
      return new DesCipher(mac_key).compute(key);
    }
    catch (Exception ex) {
      ExtensionException text = new ExtensionException(222,
                                          "The specified password is not correct.");
      throw text;
    }
  }


  /**
   * True when subject_aliases contains certificate_subject either as written or with its
   * comma-separated components in reverse order, so CN=a, O=b is also tried as O=b, CN=a. Both
   * tests are plain case-sensitive substring checks.
   */
  public static boolean containsAllNames(String certificate_subject, String subject_aliases) {
    if (subject_aliases.indexOf(certificate_subject) >= 0) {
      return true;
    }

    String[] oids = Encoding.split(certificate_subject, ", ", true, false);
    certificate_subject = "";

    for (int i = 0; i < oids.length; i++) {
      String oid = oids[i];

      if (certificate_subject.length() > 0) {
        oid += ", ";
      }

      // Prepending each component reverses the order. The separator is added to the new component
      // only once certificate_subject is non-empty: CN=a becomes the first result, then O=b, CN=a,
      // with no trailing comma.
      certificate_subject = oid + certificate_subject;
    }

    if (subject_aliases.indexOf(certificate_subject) >= 0) {
      return true;
    }

    return false;    
  }


  /**
   * Reads the whole file and parses it; CertificateFactory accepts DER as well as base64 text
   * between BEGIN and END CERTIFICATE lines, so both file forms work.
   */
  public static X509Certificate decodeCertificatePem(String fileLocation) {
    byte[] fileBytes = readFileBytes(fileLocation);
    
    return parseCertificate(fileBytes);
  }


  /**
   * Parses the first X.509 certificate in the data; null or empty input and any parsing failure
   * both become ExtensionException 280, and the stream is closed either way.
   */
  public static X509Certificate parseCertificate(byte[] certificateBytes) {
    if (certificateBytes == null || certificateBytes.length == 0) {
      ExtensionException certificateException = new ExtensionException(280,
                                                          "The certificate could not be decoded: certificate data is empty.");
      throw certificateException;
    }

    X509Certificate certificate = null;
    InputStream stream = new ByteArrayInputStream(certificateBytes);

    try {
      certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(stream);
    } 
    catch (Exception ex) {
      ExtensionException certificateException = new ExtensionException(280,
                                                        "The certificate could not be decoded: "+ExtensionException.describe(ex));
      throw certificateException;
    }
    finally {
      try {
        if (stream != null) {
          stream.close();
        }
      } catch (IOException ex) {}
    }

    return certificate;
  }
  
}
