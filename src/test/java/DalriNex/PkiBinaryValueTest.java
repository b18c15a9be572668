package DalriNex;

import static org.junit.Assert.*;

import org.junit.Test;

public class PkiBinaryValueTest
{
	private static byte[] hex(String text)
	{
		return java.util.HexFormat.of().parseHex(text);
	}

	@Test
	public void convertsGuidsAndSids()
	{
		DirectoryConnection owner = new DirectoryConnection(true, true);
		// Windows GUID {6F9619FF-8B86-D011-B42D-00CF4FC964FF} and SID S-1-5-21-1004336348-1177238915-682003330-512
		byte[] guid = hex("ff19966f868b11d0b42d00cf4fc964ff");
		byte[] sid = hex("010500000000000515000000dcf4dc3b833d2b46828ba62800020000");
		BinaryValueAttribute guidAttribute = new BinaryValueAttribute(owner, "objectGUID", guid, 0);
		assertEquals("6f9619ff-8b86-d011-b42d-00cf4fc964ff", Encoding.toText(guidAttribute.getEncodedValue()));
		guidAttribute.setFormattedValue(Encoding.toBytes("{6F9619FF-8B86-D011-B42D-00CF4FC964FF}"));
		assertArrayEquals(guid, guidAttribute.getValue());
		BinaryValueAttribute sidAttribute = new BinaryValueAttribute(owner, "objectSid", sid, 0);
		assertEquals("S-1-5-21-1004336348-1177238915-682003330-512", Encoding.toText(sidAttribute.getEncodedValue()));
		sidAttribute.setFormattedValue(sidAttribute.getEncodedValue());
		assertArrayEquals(sid, sidAttribute.getValue());
		assertArrayEquals(sid, new BinaryValueAttribute(null, "objectSid", sid, 0).getEncodedValue());
	}
}
