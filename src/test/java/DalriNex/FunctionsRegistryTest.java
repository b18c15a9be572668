package DalriNex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;

import org.junit.Test;

public class FunctionsRegistryTest
{
	private static final String[] SQL_NAMES = { "COT", "EXP", "EXPR", "FLOOR", "RAND", "TRIM", "YEAR", "GETDATE", "GETUTCDATE",
		"SYSUTCDATETIME", "DATETIMEFROMPARTS", "DATETIME2FROMPARTS", "JSON_MAX" };
	private static final String[] FORMATTER_NAMES = { "compare", "currentdate", "datediff", "dayofmonth", "decimal", "divide",
		"filesize", "htmldecode", "insert", "lessthan", "pathdirectory", "rfind", "sha1hash", "subtract", "trim" };

	private static FunctionRegistry registry()
	{
		FunctionRegistry registry = new FunctionRegistry(null);
		registry.registerEnhancedFunctions();
		return registry;
	}

	private static String sql(String name, String... args) throws DataException
	{
		return registry().call(name, args);
	}

	private static String fmt(String name, String value, String... args) throws DataException
	{
		return FunctionRegistry.getFormatter(name).apply(value, args);
	}

	private static void assertNear(LocalDateTime expected, LocalDateTime actual)
	{
		assertTrue(expected + " vs " + actual, Math.abs(Duration.between(expected, actual).getSeconds()) <= 2);
	}

	@Test
	public void sqlFunctionsRunByName() throws Exception
	{
		for (String name : SQL_NAMES) assertTrue(name, registry().lookup(name.toLowerCase()).getInfo().contains("title='" + name));
		assertEquals(1 / Math.tan(0.7), Double.parseDouble(sql("COT", "0.7")), 1e-12);
		assertEquals(Math.exp(0.1), Double.parseDouble(sql("EXP", "0.1")), 1e-15);
		assertEquals("-3", sql("FLOOR", "-2.5"));
		assertEquals("a b", sql("TRIM", "  a b "));
		assertEquals("2024", sql("YEAR", "2024-05-01"));
		assertEquals("9", sql("EXPR", "(? + 2) * 3", "1"));
		assertEquals("true", sql("EXPR", "? / 2 >= 1.5", "3"));
		assertEquals(sql("RAND", "7"), sql("RAND", "7"));
		assertEquals("2024-02-29 13:05:06.007", sql("DATETIMEFROMPARTS", "2024", "2", "29", "13", "5", "6", "7"));
		assertEquals("2024-02-29 13:05:06.005", sql("DATETIME2FROMPARTS", "2024", "2", "29", "13", "5", "6", "5", "3"));
		assertEquals("-1.5", sql("JSON_MAX", "{\"a\":{\"b\":[-3, -1.5, \"-7\"]}}", "$.a.b[x]"));
		assertEquals("-3", sql("JSON_MAX", "[-3, -1.5, -7]", "[..0]"));
		DateTimeFormatter zoned = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z");
		LocalDateTime utcNow = LocalDateTime.now(ZoneOffset.UTC);
		assertNear(utcNow, LocalDateTime.parse(sql("GETUTCDATE"), zoned));
		assertNear(utcNow, LocalDateTime.parse(sql("SYSUTCDATETIME"), zoned));
		assertNear(LocalDateTime.now(), LocalDateTime.parse(sql("GETDATE"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
	}

	@Test
	public void formattersRunByName() throws Exception
	{
		for (String name : FORMATTER_NAMES) assertTrue(name, FunctionRegistry.getFormatter(name.toUpperCase()).getInfo().contains("| " + name + "("));
		assertEquals("true", fmt("compare", "a", "a"));
		assertEquals("ne", fmt("compare", "a", "b", "eq", "ne"));
		File file = File.createTempFile("functions", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[5]);
		assertEquals("5", fmt("filesize", file.getPath()));
		assertEquals(file.getParent(), fmt("pathdirectory", file.getPath()));
		assertNear(LocalDateTime.now(), LocalDateTime.parse(fmt("currentdate", ""), DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss")));
		assertEquals("ab", fmt("trim", "ab \t"));
		assertEquals("10", fmt("datediff", "01/11/2024 00:00:00", "day", "01/01/2024 00:00:00"));
		assertEquals("13", fmt("datediff", "12/25/2024 01:02:03 PM", "hour", "12/25/2024 00:00:00"));
		String localNoon = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Date.from(Instant.parse("2024-06-01T12:00:00Z")));
		assertEquals("0", fmt("datediff", "20240601120000Z", "second", localNoon));
		assertEquals("25", fmt("dayofmonth", "12/25/2024 13:00:00"));
		assertEquals("3.5", fmt("divide", "7", "2"));
		assertEquals("a <b> & AB", fmt("htmldecode", "a &lt;b&gt; &amp; &#65;&#x42;"));
		assertEquals("4", fmt("rfind", "abcabc", "b"));
		assertEquals("3.142", fmt("decimal", "3.14159", "3"));
		assertEquals("aXbc", fmt("insert", "abc", "1", "X"));
		assertEquals("true", fmt("lessthan", "2", "3"));
		assertEquals("7.5", fmt("subtract", "10", "2.5"));
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest("abc".getBytes("UTF-8"));
		assertEquals(Base64.getEncoder().encodeToString(sha1), fmt("sha1hash", "abc"));
		assertEquals(HexFormat.of().formatHex(sha1), fmt("sha1hash", "abc", "false"));
	}

	private static void assertFails(String code, String name, String... args)
	{
		try
		{
			fail(name + " gave " + sql(name, args));
		}
		catch (DataException e)
		{
			assertEquals(code, e.getCode());
		}
	}

	@Test
	public void wrongArgumentCountsAreErrors() throws Exception
	{
		for (String name : new String[] { "COT", "EXP", "FLOOR", "TRIM", "YEAR", "EXPR", "JSON_MAX" }) assertFails(name, name);
		assertFails("TRIM", "TRIM", "a", "b");
		assertFails("GETDATE", "GETDATE", "1");
		assertFails("GETUTCDATE", "GETUTCDATE", "1");
		assertFails("DATETIMEFROMPARTS", "DATETIMEFROMPARTS", "2024", "1", "1");
		assertFails("DATETIME2FROMPARTS", "DATETIME2FROMPARTS", "2024", "1", "1");
		assertFails("NOSUCH", "NOSUCH");
		String[] formatterCalls = { "compare", "insert", "lessthan", "rfind" };
		for (String name : formatterCalls)
		{
			try
			{
				fail(name + " gave " + fmt(name, "abc"));
			}
			catch (DataException e)
			{
				assertEquals(name, e.getCode());
			}
		}
	}

	@Test
	public void nonNumbersAreErrors()
	{
		assertFails("COT", "COT", "abc");
		assertFails("EXP", "EXP", "1e");
		assertFails("FLOOR", "FLOOR", "");
		assertFails("RAND", "RAND", "1.5");
		assertFails("DATETIMEFROMPARTS", "DATETIMEFROMPARTS", "2024", "x", "1", "0", "0", "0", "0");
		assertFails("DATETIME2FROMPARTS", "DATETIME2FROMPARTS", "2024", "1", "1", "0", "0", "0", "x", "3");
		assertFails("EXPR", "EXPR", "? + 1", "x");
		assertFails("EXPR", "EXPR", "1 +");
	}
}
