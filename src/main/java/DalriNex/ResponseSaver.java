package DalriNex;

import java.io.File;
import java.security.MessageDigest;
import java.util.Base64;

/** Decides whether a server certificate that the platform did not trust is accepted, from the sslcert setting. */
final class ResponseSaver
{
	private ResponseSaver() {}

	/**
	 * expected: "*" accepts any certificate; else a PEM or Base64 certificate, a file holding one, or a SHA-1
	 * thumbprint in hex; a certificate equal to it is accepted. Otherwise the earlier decision stands.
	 */
	static boolean checkCertificate(String expected, String logFile, byte[] certificate, boolean accepted) throws Exception
	{
		if (StringUtil.isEmpty(expected))
			return accepted;
		expected = expected.trim();
		if (expected.equals("*"))
			return true;
		if (new File(expected).isFile())
			expected = new String(java.nio.file.Files.readAllBytes(new File(expected).toPath()), "ISO-8859-1");
		String body = expected.replaceAll("-----[^-]+-----", "").replaceAll("\\s", "");
		String thumbprint = java.util.HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(certificate));
		if (body.replace(":", "").equalsIgnoreCase(thumbprint))
			return true;
		try
		{
			return java.util.Arrays.equals(Base64.getDecoder().decode(body), certificate) || accepted;
		}
		catch (IllegalArgumentException ex)
		{
			return accepted;
		}
	}
}
