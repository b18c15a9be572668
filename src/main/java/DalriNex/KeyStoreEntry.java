/*
 * Represents one certificate entry taken from a key store. The data-taking constructors call init,
 * which runs initStore to choose and open a KeyStore2 by storeTypeCode, then selects the entry by
 * alias and certificate bytes. Accessors delegate to the store or to the selected CertificateInfo.
 * They fall back to empty, null or 0 when store or entry is absent. The default constructor leaves
 * store null until setCertificate supplies a DefaultPrivateStore.
 */
package DalriNex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class KeyStoreEntry extends NodeBase
{
   /**
    * Paired by index with KEY_USAGE_NAMES, so bit 0x80 goes with "Digital Signatures" and 0x01
    * with "Encryption Only".
    */
   protected static final int[] KEY_USAGE_BITS = new int[]{0x80, 0x40, 0x20, 0x10,
      0x08, 0x04, 0x02, 0x01};
   protected static final String[] KEY_USAGE_NAMES = new String[]{"Digital Signatures",
      "Key Authentication", "Key Encryption", "Data Encryption", "Key Agreement",
      "Certificate Signing", "Key Signing", "Encryption Only"};
   // attributes
   private byte[] certBytes = Encoding.EMPTY;
   private byte[] storeBytes = Encoding.toBytes("MY");
   private String password = "";
   private String lastAlias = "";
   private String storePassword = "";
   private String subject = "";
   /**
    * -1 means "not yet computed"; getKeyAlgorithmCode replaces it and then keeps returning the
    * cached value.
    */
   private int keyAlgorithmCode = -1;
   private int storeTypeCode = 0;
   // cached objects
   private CertificateInfo entry = null;
   private Vector certChain = null;
   private KeyStore2 store = null;
   /**
    * Only the no-argument constructor leaves isNew true; the data-taking constructors reset it to
    * false, and loaded becomes true only after init finishes.
    */
   private boolean isNew = false;
   private boolean loaded = false;

   public KeyStoreEntry()
   {
      isNew = true;
      entry = new CertificateInfo();
   }

   public KeyStoreEntry(int storeTypeCode, byte[] storeBytes, String password,
      String alias, byte[] certBytes)
   {
      this();
      isNew = false;
      init(storeTypeCode, storeBytes, password, alias, certBytes);
   }

   public KeyStoreEntry(int storeTypeCode, byte[] storeBytes, String password,
      String alias)
   {
      this(storeTypeCode, storeBytes, password, alias, Encoding.EMPTY);
   }

   /**
    * Uses code 9, alias "*" and no certificate bytes. Because 9 is at least 6 and is neither 6 nor
    * 8, initStore picks BlobPrivateStore and puts storeBytes into certBytes when they are
    * non-empty.
    */
   public KeyStoreEntry(byte[] sb)
   {
      this(9, sb, "", "*", Encoding.EMPTY);
   }

   private void init(int storeTypeCode, byte[] storeBytes, String password,
      String alias, byte[] certBytes)
   {
      this.storeTypeCode = storeTypeCode;
      // Both arrays must be non-null, since their length is read here.
      this.storeBytes = Encoding.copyOf(storeBytes, 0, storeBytes.length);
      this.password = password;
      // One password serves both to open the store and, later, to read the private key.
      this.storePassword = password;
      this.subject = alias;
      this.certBytes = Encoding.copyOf(certBytes, 0, certBytes.length);
      // Must run before selectCertificate because it assigns store. It may also replace
      // this.certBytes, but selection below still uses the caller's certBytes argument.
      initStore();
      entry = store.selectCertificate(alias, certBytes);
      this.lastAlias = alias;
      loaded = true;
   }

   // Picks the store implementation for the store type code
   private void initStore()
   {
      // The order of the tests matters. Codes 11 and 12 are checked before
      // RuntimeFlags.useDefaultStore, so the flag never changes their store. For other codes the
      // flag wins, so code 7 with the flag set gets DefaultPrivateStore. Codes 0, 1 and negatives
      // reach the final throw.
      if (storeTypeCode == 11 || storeTypeCode == 12)
      {
         store = new Pkcs7CertificateStore();
      }
      else if (RuntimeFlags.useDefaultStore || storeTypeCode == 5 || storeTypeCode == 4)
      {
         store = new DefaultPrivateStore();
      }
      else if (storeTypeCode >= 6)
      {
         store = new BlobPrivateStore();
         // For blob codes other than 6 and 8, non-empty store bytes also serve as the certificate
         // bytes.
         if (storeBytes.length > 0 && storeTypeCode != 6
            && storeTypeCode != 8)
         {
            this.certBytes = Encoding.copyOf(storeBytes, 0, storeBytes.length);
         }
      }
      else if (storeTypeCode == 3
         || storeTypeCode == 2)
      {
         store = new Pkcs12KeyStore();
      }
      else
      {
         throw new ExtensionException(271, "Store type not supported.");
      }
      // Every branch that does not throw opens its store with the same type code, bytes and store
      // password.
      store.open(storeTypeCode, storeBytes, storePassword);
   }

   public Certificate[] getCertificateChain()
   {
      if (store == null)
      {
         return null;
      }
      return store.getCertificateChain(entry.getId());
   }

   public byte[] getPemCertificate()
   {
      // Filled lazily and then cached in certBytes. Codes 13 and 10 keep the raw certificate
      // bytes, even when empty. Other codes wrap non-empty data as PEM "CERTIFICATE" and leave
      // certBytes unchanged when there is no data.
      if (certBytes == null || certBytes.length == 0)
      {
         byte[] bytes = getCertificateData();
         if (storeTypeCode == 13
            || storeTypeCode == 10)
         {
            certBytes = bytes;
         }
         else if (bytes.length > 0)
         {
            certBytes = Encoding.toPem(bytes, "CERTIFICATE");
         }
      }
      return certBytes;
   }

   public byte[] getCertificateData()
   {
      if (entry == null)
      {
         return Encoding.EMPTY;
      }
      return entry.getEncoded();
   }

   public String getAlias()
   {
      if (entry == null)
      {
         return subject;
      }
      return entry.getSubject();
   }

   /** The certificate's subject as PemKeyUtil.parseDistinguishedName reads it: its parts in their encoded order. */
   public String getSubject()
   {
      // Without an encoded certificate, this falls back to the alias given at init.
      if (entry == null || entry.getEncoded().length == 0)
      {
         return subject;
      }
      Certificate2 cert = new Certificate2();
      cert.decode(entry.getEncoded());
      String dn = "";
      // Walks each relative name and then each attribute pair, writing NAME="value" joined by ",
      // ". Two pairs give N1="v1", N2="v2". A type that has no known name keeps its raw type
      // value. Tag 30 (ASN.1 BMPString) is decoded as UTF-16BE; every other tag is decoded as
      // UTF-8.
      for (int i = 0; i < cert.tbsCertificate.subject.size(); i++)
      {
         for (int j = 0; j < cert.tbsCertificate.subject.get(i).size(); j++)
         {
            AttributeValuePair pair = (AttributeValuePair) cert.tbsCertificate.subject.get(i).get(j);
            String name = PemKeyUtil.getOidName(pair.type.value);
            dn += (dn.length() > 0 ? ", " : "") + (name == null ? pair.type.value : name) + "=\""
               + Encoding.decode(pair.value.data, pair.value.tag == 30 ? "UTF-16BE" : "UTF-8") + "\"";
         }
      }
      return dn;
   }

   public String getIssuerName()
   {
      if (entry == null)
      {
         return "";
      }
      return entry.getIssuer();
   }

   public String getStoreAlias()
   {
      if (store == null)
      {
         return "";
      }
      return store.getStoreAlias(entry.getId());
   }

   public boolean hasPrivateKey()
   {
      if (store == null)
      {
         return false;
      }
      return store.hasPrivateKey(entry.getId());
   }

   public String getPemKey()
   {
      if (store == null)
      {
         return "";
      }
      // Looks up by subject and the certBytes field, not by the entry id the other store calls
      // use.
      return store.getPemKey(subject, certBytes);
   }

   public int getKeyAlgorithmCode()
   {
      if (store == null)
      {
         return 0;
      }
      else if (keyAlgorithmCode == -1)
      {
         keyAlgorithmCode = store.getKeyType();
         if (keyAlgorithmCode == -1)
         {
            String algorithm = getAlgorithm();
            if (algorithm == null || algorithm.length() == 0)
            {
               keyAlgorithmCode = 0;
            }
            else if (algorithm.equals("RSA"))
            {
               keyAlgorithmCode = 1;
            }
            else if (algorithm.equals("DSA"))
            {
               keyAlgorithmCode = 2;
            }
            else
            {
               keyAlgorithmCode = 255;
            }
         }
      }
      return keyAlgorithmCode;
   }

   public String getAlgorithm()
   {
      if (entry == null)
      {
         return "";
      }
      return entry.getAlgorithm();
   }

   public String getSerialNumber()
   {
      if (entry == null)
      {
         return "";
      }
      return entry.getSerialNumber();
   }

   public String getFingerprint()
   {
      return entry.getFingerprint();
   }

   public PrivateKey getPrivateKey()
   {
      if (store == null)
      {
         return null;
      }
      return store.getPrivateKey(entry.getId(), password);
   }

   public PublicKey getPublicKey()
   {
      if (store == null)
      {
         return null;
      }
      return store.findPublicKey(subject, certBytes);
   }

   public X509Certificate getX509Certificate()
   {
      if (store == null)
      {
         return null;
      }
      return store.getX509Certificate();
   }

   /**
    * Creates a DefaultPrivateStore when there is none, for example after the no-argument
    * constructor. It then reselects the entry by the certificate's subject DN with empty
    * certificate bytes.
    */
   public void setCertificate(X509Certificate cert)
   {
      if (store == null)
      {
         store = new DefaultPrivateStore();
      }
      store.setCertificate(cert);
      entry = store.selectCertificate(cert.getSubjectDN().getName(), Encoding.EMPTY);
   }

   @Override
   public Object clone() throws CloneNotSupportedException
   {
      return super.clone();
   }
}
