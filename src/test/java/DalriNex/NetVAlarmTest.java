package DalriNex;

import static org.junit.Assert.*;

import org.junit.Test;

// Expected text from RFC 5545 3.6.6 (VALARM) and 3.8.1.1 (ATTACH with FMTTYPE).
public class NetVAlarmTest
{
	@Test
	public void emailAlarmToIcalAndBack() throws Exception
	{
		VAlarm alarm = new VAlarm("-PT15M", 3);
		alarm.setDuration("PT5M");
		alarm.setRepeatCount(2);
		alarm.setSummary("Meeting");
		alarm.setDescription("Room 4");
		alarm.setAttendee("mailto:a@b.example");
		alarm.setAttach("http://x.example/agenda.txt");
		alarm.setFormatType("text/plain");
		String text = alarm.toIcalString();
		assertEquals("BEGIN:VALARM\r\nTRIGGER:-PT15M\r\nDURATION:PT5M\r\nREPEAT:2\r\nACTION:EMAIL\r\nSUMMARY:Meeting\r\n"
			+ "DESCRIPTION:Room 4\r\nATTENDEE:mailto:a@b.example\r\nATTACH;FMTTYPE=text/plain:http://x.example/agenda.txt\r\n"
			+ "END:VALARM\r\n", text);

		VAlarm read = new VAlarm();
		read.parse(new ParserInput("BEGIN:VEVENT\r\n" + text + "END:VEVENT\r\n"), "/VEVENT/VALARM");
		assertTrue(VAlarm.isEqual(alarm, read));
		assertTrue(VAlarm.isEqual(alarm, alarm.clone()));
	}

	@Test
	public void invalidAlarms()
	{
		try { new VAlarm("", 2).toIcalString(); fail(); } catch (ExtensionException e) { assertEquals(702, e.getCode()); }
		VAlarm a = new VAlarm("-PT5M", 1);
		a.setDuration("PT1M");
		try { a.toIcalString(); fail(); } catch (ExtensionException e) { assertEquals(703, e.getCode()); }
		try { a.setAction(4); fail(); } catch (ExtensionException e) { assertEquals(222, e.getCode()); }
	}
}
