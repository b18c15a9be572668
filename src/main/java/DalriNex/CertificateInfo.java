package DalriNex;

import java.security.PrivateKey;
import java.security.PublicKey;

/** What a store tells of one selected certificate. */
class CertificateInfo
{
	private byte[] encoded = Encoding.EMPTY;
	private String subject = "", issuer = "", serialNumber = "", friendlyName = "", effectiveDate = "",
		expirationDate = "", publicKeyAlgorithm = "", subjectAltNames = "";
	private int keyUsage, version;
	private PublicKey publicKey;
	private PrivateKey privateKey;
	private byte[] thumbprintMD5 = Encoding.EMPTY, thumbprintSHA1 = Encoding.EMPTY, thumbprintSHA256 = Encoding.EMPTY;

	public String getId() { return friendlyName.length() > 0 ? friendlyName : subject; }
	public byte[] getEncoded() { return encoded; }
	public void setEncoded(byte[] encoded) { this.encoded = encoded; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getIssuer() { return issuer; }
	public void setIssuer(String issuer) { this.issuer = issuer; }
	public String getSerialNumber() { return serialNumber; }
	public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
	public String getFriendlyName() { return friendlyName; }
	public void setFriendlyName(String friendlyName) { this.friendlyName = friendlyName; }
	public String getEffectiveDate() { return effectiveDate; }
	public void setEffectiveDate(String effectiveDate) { this.effectiveDate = effectiveDate; }
	public String getExpirationDate() { return expirationDate; }
	public void setExpirationDate(String expirationDate) { this.expirationDate = expirationDate; }
	public int getKeyUsage() { return keyUsage; }
	public void setKeyUsage(int keyUsage) { this.keyUsage = keyUsage; }
	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
	public PublicKey getPublicKey() { return publicKey; }
	public void setPublicKey(PublicKey publicKey) { this.publicKey = publicKey; }
	public String getAlgorithm() { return publicKeyAlgorithm; }
	public void setPublicKeyAlgorithm(String publicKeyAlgorithm) { this.publicKeyAlgorithm = publicKeyAlgorithm; }
	public PrivateKey getPrivateKey() { return privateKey; }
	public void setPrivateKey(PrivateKey privateKey) { this.privateKey = privateKey; }
	public String getSubjectAltNames() { return subjectAltNames; }
	public void setSubjectAltNames(String subjectAltNames) { this.subjectAltNames = subjectAltNames; }
	public byte[] getThumbprintMD5() { return thumbprintMD5; }
	public void setThumbprintMD5(byte[] thumbprint) { this.thumbprintMD5 = thumbprint; }
	public byte[] getThumbprintSHA1() { return thumbprintSHA1; }
	public void setThumbprintSHA1(byte[] thumbprint) { this.thumbprintSHA1 = thumbprint; }
	public byte[] getThumbprintSHA256() { return thumbprintSHA256; }
	public void setThumbprintSHA256(byte[] thumbprint) { this.thumbprintSHA256 = thumbprint; }

	/** The SHA-1 thumbprint in hex. */
	public String getFingerprint()
	{
		return Encoding.toHexString(thumbprintSHA1, 0, thumbprintSHA1.length);
	}
}
