package DalriNex;

import java.io.File;
import java.util.Vector;

/**
 * Runs the dispatched event scripts of a service one after the other, on its own thread, until it is stopped or the
 * queue is empty. A script that fails is reported to the log event script (events/log.rsb), where there is one.
 */
class EventWorker implements Runnable
{
	volatile boolean stopped = false;
	private final QuerySource service;
	private final Vector queue;
	private final String logFilePath;

	EventWorker(QuerySource service, Vector queue, String logFilePath)
	{
		this.service = service;
		this.queue = queue;
		this.logFilePath = logFilePath;
	}

	public void run()
	{
		while (true)
		{
			EventTask task;
			synchronized (queue)
			{
				if (stopped || queue.isEmpty()) return;
				task = (EventTask)queue.remove(0);
			}
			Vector results = null;
			try
			{
				results = runScript(task.fileName, task.item);
			}
			catch (Exception ex)
			{
				RsbItem error = new RsbItem();
				error.putAttr("message", "Exception caused when trying to execute the event " + task.eventName + ".\n" + ExtensionException.describe(ex));
				error.putAttr("type", "error");
				error.putAttr("timestamp", DateUtil.currentTimestamp());
				try
				{
					if (new File(logFilePath).exists()) runScript(logFilePath, error);
				}
				catch (Exception ignored) { }
			}
			if (task.notify != null) task.notify.complete(results);
		}
	}

	private Vector runScript(String fileName, RsbItem item) throws DataException
	{
		FormatterDispatcher dispatcher = new FormatterDispatcher(null);
		dispatcher.setCollecting(true);
		RequestContext request = service.createRequest(dispatcher, null, null);
		service.startRequest(request, new ResultRowImpl(item));
		((RssSession)request).call(fileName);
		return dispatcher.getCollected();
	}
}
