package DalriNex;

import static org.junit.Assert.*;

import java.util.HexFormat;

import org.junit.Test;

// The expected BER is worked out by hand from RFC 4511 4.5.1 (Filter CHOICE tags: and A0, not A2, equalityMatch A3,
// substrings A4, greaterOrEqual A5, present 87, extensibleMatch A9).
public class NetLdapFilterTest
{
	private static String ber(String filter)
	{
		return HexFormat.of().formatHex(new LdapFilterParser(filter.getBytes(), 0).parse().toByteArray());
	}

	@Test
	public void filtersToBer()
	{
		assertEquals("a30a0402636e04044261627" + "3", ber("(cn=Babs)"));
		assertEquals("a012" + "a3070402636e040161" + "a3070402736e040162", ber("(&(cn=a)(sn=b))"));
		assertEquals("a209a3070402636e040161", ber("(!(cn=a))"));
		assertEquals("8702636e", ber("(cn=*)"));
		assertEquals("a40f0402636e3009800161810162820163", ber("(cn=a*b*c)"));
		assertEquals("a5070402636e040135", ber("(cn>=5)"));
		assertEquals("a3090402636e0403612a62", ber("(cn=a\\2ab)"));
	}

	@Test
	public void extensibleMatchWithDnAndNoRule()
	{
		// was StringIndexOutOfBoundsException: "cn:dn" has no rule after ":dn"
		assertEquals("a90a8202636e83017884" + "01ff", ber("(cn:dn:=x)"));
		assertEquals("a90e8102726c8202636e8301788401ff", ber("(cn:dn:rl:=x)"));
	}

	@Test
	public void unterminatedFilterIsAnError()
	{
		try
		{
			ber("(cn=a");
			fail();
		}
		catch (ExtensionException e)
		{
			assertEquals(335, e.getCode());
		}
	}
}
