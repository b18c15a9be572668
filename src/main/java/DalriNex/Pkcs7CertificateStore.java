/*
 * Certificate store backed by a PKCS#7 bundle. open accepts the bundle inline or from a file,
 * strips PEM armour if present, and adds each certificate to the inherited entries with its
 * subject as the friendly name. selectCertificate then picks one entry by subject text or encoded
 * bytes. It fills a CertificateInfo with its fields and thumbprints and records the chosen subject
 * and handle on the store.
 */
package DalriNex;

import java.io.File;
import java.io.FileInputStream;

public class Pkcs7CertificateStore extends KeyStore2 implements CertificateStore {
    
    protected Pkcs7CertificateStore() {
    }

    @Override
    public void open(int type, byte[] data, String password) {
        String fileName;
        // For type 11 the data bytes are read as a file name and replaced by the file's contents.
        // Any other type treats data as the bundle itself.
        if (type == 11) {
            fileName = Encoding.toText(data);
            File f = new File(fileName);
            if (!f.exists()) {
                throw new ExtensionException(303, "Could not open file (" + f.getName() + ").");
            }
            ByteBuilder md = new ByteBuilder();
            byte[] buffer = new byte[65536];
            int len = 0;
            try {
                FileInputStream fs = new FileInputStream(f);
                while ((len = fs.read(buffer)) > 0) {
                    md.appendRange(buffer, 0, len);
                }
                fs.close();
            } catch (Exception ex) {
                throw new ExtensionException(305, "Could not read file (" + f.getName() + ").");
            }
            data = md.toByteArray();
        }
        byte[] P7HDR = Encoding.toBytes("-----BEGIN PKCS7-----");
        byte[] P7FTR = Encoding.toBytes("-----END PKCS7-----");
        int pos1 = 0;
        // PEM armored input: strip header, footer and surrounding line breaks
        if (ByteBuilder.startsWith(data, P7HDR)) {
            pos1 = P7HDR.length;
            // For "-----BEGIN PKCS7-----\r\nMIIB...\r\n-----END PKCS7-----", pos1 skips the CR and
            // LF after the header and lands on "M".
            while(pos1<data.length && (data[pos1]==13 || data[pos1]==10)){
                pos1 = pos1 + 1;
            }
            int pos2 = ByteBuilder.indexOfBytes(data, P7FTR);
            if (pos2 < 0) {
                throw new ExtensionException(0, "Can note find '-----END PKCS7-----' in the P7B file.");
            }
            // Steps back from the footer past the CR/LF pairs, so pos2 ends on the last base64
            // character and the copied range is inclusive at both ends.
            pos2 = pos2 - 1;
            while(pos2>=0 && (data[pos2]==13 || data[pos2]==10)){
                pos2 = pos2 - 1;
            }
            data = Encoding.decodeBase64(Encoding.copyOf(data, pos1, (pos2-pos1)+1));
        }
        parseP7b(data);
    }

    private void parseP7b(byte[] data) {
        CertEntry ce = null;
        ContentInfo ci = new ContentInfo();
        ci.decode(data);
        // Only SignedData content is accepted. Certificates are taken from its certificates list
        // and no private keys are attached.
        if (!(ci.content.value instanceof SignedData)) {
            throw new ExtensionException(271, "Blob is not a correct PKCS7 structure.");
        }
        SignedData sd = (SignedData) (ci.content.value);
        for (int i = 0; i < sd.certificates.size(); i++) {
            ce = new CertEntry();
            ce.cert = (Certificate2) sd.certificates.get(i);
            ce.friendlyName = getSubject(ce.cert);
            entries.add(ce);
        }
    }

    @Override
    public CertificateInfo selectCertificate(String certId, byte[] encCert) {
        CertEntry existing = null;
        CertEntry ce = null;
        String alias = null;
        
        for (int j = 0; j < entries.size(); j++) {
            ce = (CertEntry) entries.get(j);
            alias = getSubject(ce.cert);
            // Later matches override earlier ones. "*" ends on the last entry, and an exact
            // case-insensitive subject match replaces any earlier choice. A substring match counts
            // only when nothing has been chosen yet.
            if (certId.equals("*")) {
                existing = ce;
            } else if (alias.equalsIgnoreCase(certId)) {
                existing = ce;
            } else if (existing == null && alias.toLowerCase().indexOf(certId.toLowerCase()) > -1) {
                existing = ce;
            }
            // An entry whose encoded bytes equal encCert is chosen regardless of certId.
            if (ByteBuilder.arrayEquals(encCert, getEncoded(ce.cert))) {
                existing = ce;
            }
        }
        CertificateInfo de = new CertificateInfo();
        if (existing != null) {
            // Also stores the subject and, below, the handle in inherited fields as side effects
            // of the selection.
            subject = getSubject(existing.cert);
            byte[] der = getEncoded(existing.cert);
            de.setEncoded(der);
            de.setIssuer(getIssuer(existing.cert));
            de.setSerialNumber(getSerialNumber(existing.cert));
            de.setKeyUsage(getKeyUsage(existing.cert));
            de.setEffectiveDate(getEffectiveDate(existing.cert));
            de.setFriendlyName(existing.friendlyName);
            de.setExpirationDate(getExpirationDate(existing.cert));
            de.setVersion(getVersion(existing.cert));
            de.setPublicKey(getPublicKey(existing.cert));
            de.setPublicKeyAlgorithm(getPublicKeyAlgorithm(existing.cert));
            de.setSubject(subject);
            de.setThumbprintMD5(Digest2.hash("MD5", der));
            de.setThumbprintSHA1(Digest2.hash("SHA1", der));
            de.setThumbprintSHA256(Digest2.hash("SHA256", der));
            de.setSubjectAltNames(getSubjectAltNames(existing.cert));
            de.setPrivateKey(existing.privateKey);
            handle = de.getId();
            return de;
        }
        // Reached when no subject or byte match was found, including when the store is empty.
        throw new ExtensionException(272, "Cannot find specified certificate.");
    }
    
}
