package DalriNex;

/** An event script waiting to run in the background. */
class EventTask
{
	final String fileName;
	final String eventName;
	final RsbItem item;
	final EventCallback notify;

	EventTask(String fileName, String eventName, RsbItem item, EventCallback notify)
	{
		this.fileName = fileName;
		this.eventName = eventName;
		this.item = item;
		this.notify = notify;
	}
}
