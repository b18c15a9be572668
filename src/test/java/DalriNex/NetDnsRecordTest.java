package DalriNex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

// DNS messages are built here byte by byte (RFC 1035 3.3, 4.1.4 compression; RFC 3596 AAAA; RFC 2874 A6).
public class NetDnsRecordTest
{
	// A message: a 12-byte header, then the question name example.com at offset 12 (pointer C0 0C), then rdata.
	private static byte[] message(int... rdata)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[12], 0, 12);
		byte[] q = { 7, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 3, 'c', 'o', 'm', 0, 0, 1, 0, 1 };
		out.write(q, 0, q.length);
		for (int b : rdata) out.write(b);
		return out.toByteArray();
	}

	private static final int RDATA = 29;

	private static String field(DnsRecord r, int index)
	{
		r.setFieldIndex(index);
		return r.getFieldText();
	}

	@Test
	public void fieldsOfMxSoaAaaaAndA6()
	{
		byte[] mx = message(0, 10, 4, 'm', 'a', 'i', 'l', 0xc0, 12);
		DnsRecord r = new DnsRecord(mx, RDATA, mx.length - RDATA, "example.com", 1, 15);
		assertEquals("MX", r.getTypeName());
		assertEquals("10", field(r, 0));
		assertEquals("mail.example.com", field(r, 1));

		// serial 4000000000 needs all 32 bits unsigned
		byte[] soa = message(2, 'n', 's', 0xc0, 12, 4, 'h', 'o', 's', 't', 0xc0, 12,
			0xee, 0x6b, 0x28, 0x00, 0, 0, 0x0e, 0x10, 0, 0, 2, 0x58, 0, 1, 0x51, 0x80, 0, 0, 1, 0x2c);
		r = new DnsRecord(soa, RDATA, soa.length - RDATA, "example.com", 1, 6);
		assertEquals("ns.example.com", field(r, 0));
		assertEquals("host.example.com", field(r, 1));
		// by name, after another field was read (was: the text of the field read before)
		assertEquals("4000000000", Encoding.toText(r.getFieldDataByName("SERIAL")));
		assertEquals("300", Encoding.toText(r.getFieldDataByName("minimum")));

		byte[] aaaa = message(0x20, 1, 0x0d, 0xb8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1);
		assertEquals("2001:db8::1", field(new DnsRecord(aaaa, RDATA, 16, "example.com", 1, 28), 0));
		// two zero runs: only the first is compressed (was: 2001:db8::1::1)
		aaaa = message(0x20, 1, 0x0d, 0xb8, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1);
		assertEquals("2001:db8::1:0:0:1", field(new DnsRecord(aaaa, RDATA, 16, "example.com", 1, 28), 0));

		// A6: prefix 64 bits, so an 8-byte suffix, then the prefix name (was: 16-64 bytes, name at offset 16)
		byte[] a6 = message(64, 0, 0, 0, 0, 0, 0, 0, 1, 3, 'p', 'r', 'e', 0xc0, 12);
		r = new DnsRecord(a6, RDATA, a6.length - RDATA, "example.com", 1, 38);
		assertEquals("64", field(r, 0));
		assertEquals("0000000000000001", field(r, 1));
		assertEquals("pre.example.com", field(r, 2));
	}

	@Test
	public void wksBitmapEndsWithTheRecordAndTxt()
	{
		// the bitmap 0x60 marks ports 1 and 2; the 0xff bytes after the record are not part of it
		byte[] wks = message(10, 0, 0, 1, 6, 0x60, 0xff, 0xff);
		DnsRecord r = new DnsRecord(wks, RDATA, 6, "example.com", 1, 11);
		assertEquals("10.0.0.1", field(r, 0));
		assertEquals("6", field(r, 1));
		assertEquals("1 2", field(r, 2));

		byte[] txt = message(5, 'h', 'e', 'l', 'l', 'o');
		assertEquals("hello", field(new DnsRecord(txt, RDATA, 6, "example.com", 1, 16), 0));
	}

	@Test
	public void naptrCharacterStringsThenReplacement()
	{
		// RFC 3403: order, preference, flags "s", services "SIP+D2U", regexp "", replacement _sip._udp.example.com
		byte[] naptr = message(0, 100, 0, 10, 1, 's', 7, 'S', 'I', 'P', '+', 'D', '2', 'U', 0,
			4, '_', 's', 'i', 'p', 4, '_', 'u', 'd', 'p', 0xc0, 12);
		DnsRecord r = new DnsRecord(naptr, RDATA, naptr.length - RDATA, "example.com", 1, 35);
		assertEquals("100", field(r, 0));
		assertEquals("s", field(r, 2));
		assertEquals("SIP+D2U", field(r, 3));
		assertEquals("", field(r, 4));
		assertEquals("_sip._udp.example.com", field(r, 5));
	}

	@Test
	public void unknownTypeAndFieldOutOfRange()
	{
		DnsRecord r = new DnsRecord(message(1, 2), RDATA, 2, "example.com", 1, 99);
		assertEquals(0, r.getFieldCount());
		try { r.setFieldIndex(0); fail(); } catch (ExtensionException e) { assertEquals(221, e.getCode()); }
		try { r.parseFields(0); fail(); } catch (ExtensionException e) { assertEquals(223, e.getCode()); }
	}
}
