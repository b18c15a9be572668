package DalriNex;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilDeferredCallTest
{
	@Test
	public void queuedCallRunsOnceAndWakesTheWaiter() throws Exception
	{
		StringBuilder calls = new StringBuilder();
		Channel channel = new Channel()
		{
			public void closeCursor(int cursor) { calls.append("close " + cursor); }
			public void sendRow(String n, String v, boolean nulls, long value, String table) { calls.append("row " + n + "=" + v + " " + table); }
			public void sendBlob(int sqlType, long value, byte[] contents) { calls.append("blob"); }
			public void fetchRows(int row) { calls.append("fetch " + row); }
		};
		Object lock = new Object();
		DeferredCall call = new DeferredCall(channel, lock);
		call.queueRow("id", "7", false, 0, "t");
		assertFalse(call.isIdle());
		Thread worker = new Thread(() -> { synchronized (lock) { call.execute(); } });
		synchronized (lock)
		{
			worker.start();
			lock.wait(10000);
		}
		worker.join();
		assertEquals("row id=7 t", calls.toString());
		assertTrue(call.isIdle());
	}

	@Test
	public void copiesAndPercent() throws Exception
	{
		StringRecord record = new StringRecord();
		record.setThird("x");
		assertTrue(StringRecord.equals(record, record.clone()));
		NameCount count = (NameCount)new NameCount("n", 3).clone();
		assertEquals(3, count.getCount());
		ProgressTracker progress = new ProgressTracker();
		assertEquals(-1, progress.computePercent(10));
		progress.setTotal(200);
		assertEquals(25, progress.computePercent(50));
	}
}
