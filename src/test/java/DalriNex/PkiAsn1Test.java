package DalriNex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Vector;
import org.bouncycastle.asn1.pkcs.Pfx;
import org.bouncycastle.asn1.pkcs.SafeBag;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.junit.Test;

public class PkiAsn1Test
{
	@Test
	public void decodesAndReencodesPkcs12Structures() throws Exception
	{
		byte[] p12 = Files.readAllBytes(PkiFixture.p12().toPath());
		Pkcs12Pfx pfx = new Pkcs12Pfx();
		pfx.decode(p12);
		assertArrayEquals(p12, pfx.encode());
		Pfx bc = Pfx.getInstance(p12);
		assertEquals(bc.getMacData().getIterationCount().intValue(), pfx.flagCodec.iterations.isPresent() ? pfx.flagCodec.iterations.value : 1);
		AuthenticatedSafe safe = new AuthenticatedSafe();
		safe.decode(((ContentBytes) pfx.valueCodec.content.value).data);
		ContentInfo data = (ContentInfo) safe.get(0);
		for (int i = 0; i < safe.size(); i++)
			data = ((ContentInfo) safe.get(i)).content.value instanceof ContentBytes ? (ContentInfo) safe.get(i) : data;
		SafeBagList bags = new SafeBagList();
		bags.decode(((ContentBytes) data.content.value).data);
		Pkcs12SafeBag bag = (Pkcs12SafeBag) bags.get(0);
		SafeBag bcBag = SafeBag.getInstance(ASN1Sequence.getInstance(ASN1OctetString.getInstance(
			data.content.value.encode()).getOctets()).getObjectAt(0));
		assertEquals(bcBag.getBagId().getId(), bag.headerCodec.value);
		assertTrue(bag.bodyCodec.value instanceof EncryptedKeyBag);
		assertTrue(bag.flagCodec.isPresent());
		assertArrayEquals(bcBag.getEncoded(), bag.encode());
	}

	@Test
	public void aWrongTagIsAnError() throws Exception
	{
		byte[] p12 = Files.readAllBytes(PkiFixture.p12().toPath());
		p12[0] = 0x31;
		byte[][] inputs = {p12, {0x30, 4, 0x30, 0, 2, 0}}; // a SET for the PFX; a Name where SequenceCodec reads an INTEGER
		Element[] codecs = {new Pkcs12Pfx(), new SequenceCodec()};
		for (int i = 0; i < codecs.length; i++)
		{
			try
			{
				codecs[i].decode(inputs[i]);
				fail(codecs[i].getClass().getName());
			}
			catch (ExtensionException e) { }
		}
	}

	@Test
	public void readsCertificatesValidPast2049() throws Exception
	{
		// a notAfter from 2050 on is a GeneralizedTime (tag 24): in keytool's certificate and in buildPkcs12Bundle's
		byte[] p12 = Files.readAllBytes(PkiFixture.keytool("RSA", 10000).toPath());
		byte[] pfx = PemKeyUtil.buildPkcs12Bundle("CN=Bundle, O=DalriNex", 7, "pw", 30, null, null, new Vector(), 1024, "SHA256");
		for (byte[][] input : new byte[][][]{{p12, Encoding.toBytes(PkiFixture.PASSWORD)}, {pfx, Encoding.toBytes("pw")}})
		{
			KeyStore jdk = KeyStore.getInstance("PKCS12");
			jdk.load(new ByteArrayInputStream(input[0]), Encoding.toText(input[1]).toCharArray());
			X509Certificate cert = (X509Certificate) jdk.getCertificate(jdk.aliases().nextElement());
			Pkcs12KeyStore store = new Pkcs12KeyStore();
			store.open(3, input[0], Encoding.toText(input[1]));
			Certificate2 read = ((CertEntry) store.certificates.get(0)).cert;
			assertEquals(PemKeyUtil.formatUtcTime(cert.getNotAfter()), read.tbsCertificate.validity.notAfter.value);
			assertEquals(15, read.tbsCertificate.validity.notAfter.value.length());
			assertArrayEquals(cert.getEncoded(), read.encode());
		}
		byte[] der = ((X509Certificate) PkiFixture.jdkStore().getCertificate("test")).getEncoded();
		Certificate2 cert = new Certificate2();
		cert.decode(der);
		der[Encoding.toText(der).indexOf(cert.tbsCertificate.validity.notAfter.value) - 2] = 0x13; // a PrintableString
		try
		{
			new Certificate2().decode(der);
			fail();
		}
		catch (ExtensionException e)
		{
			assertEquals(280, e.getCode());
		}
	}

	@Test
	public void truncatedDerIsInvalidAsn1() throws Exception
	{
		byte[] truncated = {0x30, (byte) 0x82, 1};
		for (int type : new int[]{0, 3, 12})
		{
			try
			{
				if (type == 0)
					new Certificate2().decode(truncated);
				else
					new KeyStoreEntry(type, truncated, PkiFixture.PASSWORD, "*");
				fail();
			}
			catch (ExtensionException e)
			{
				assertEquals(280, (type == 3 ? (ExtensionException) e.getCause() : e).getCode()); // type 3: the cause of "Cannot open"
			}
		}
	}

	@Test
	public void codecsWriteTheirFieldsInOrder() throws Exception
	{
		ChainedCodec chained = new ChainedCodec();
		chained._name = new IntegerElement();
		chained._name.data = new byte[]{5};
		chained._value = new Utf8StringElement();
		chained._value.data = Encoding.toBytes("ab");
		chained._opts = new BitStringElement();
		chained._opts.data = new byte[]{0, 1};
		byte[] der = chained.encode();
		assertArrayEquals(new byte[]{0x30, 11, 2, 1, 5, 12, 2, 'a', 'b', 3, 2, 0, 1}, der);
		assertArrayEquals(der, ASN1Sequence.getInstance(der).getEncoded());
		CompositeCodec composite = new CompositeCodec();
		composite.decode(der);
		assertArrayEquals(Encoding.toBytes("ab"), composite.stageTwo.data);
		assertArrayEquals(der, composite.encode());
		CompositeCodec truncated = new CompositeCodec();
		truncated.decode(new byte[]{0x30, 3, 2, 1, 5}, 0);
		assertFalse(truncated.decoded);
	}
}
