package DalriNex;

import java.io.File;
import java.util.Vector;

/**
 * Manages and runs event scripts.
 */
public class EventManager
{
	/**
	 * Name of sub-folder (**\events\) under base path.
	 */
	public static final String EVENTS_FOLDER = "events";
	
	private String eventsPath = null;
	private String statusPath = null;
	private String configPath = null;
	
	/** The QuerySource this event manager is bound to. */
	public QuerySource service                = null;

	private EventWorker logWriter             = null;
	private Vector      eventQueue = null;
		
	private Thread workerThread = null;
	
	/** 
	 * Constructs a new EventManager for a given QuerySource.
	 * @param service The Service to attach this EventManager to.
	 */
	public EventManager(QuerySource service)
	{
		HttpResponse response = HttpContext.current();
		if (response != null)
		{
			// The path is resolved in order: the web application root, then the service base path,
			// then the current directory. Each gets the events sub-folder.
			eventsPath = response.mapPath("~/" + EVENTS_FOLDER);
		}
		else if (service.getBasePath() != null)
		{
			eventsPath = StringListUtil.joinPath(service.getBasePath(), EVENTS_FOLDER);
		}
		else
		{
			eventsPath = StringListUtil.joinPath(".", EVENTS_FOLDER);
		}		

		this.service     = service;
		eventQueue       = new Vector();

		String logFilePath = StringListUtil.joinPath(eventsPath, "log.rsb");	
		// One worker drains eventQueue. It is given the path of log.rsb.
		logWriter = new EventWorker(service, eventQueue, logFilePath);
	}
	
	public void stopLogging()
	{
		// The flag is set under the same lock dispatchEvent holds while queuing and notifying.
		synchronized(eventQueue)
		{
			logWriter.stopped = true;
		}
	}
	  	
	/** 
	 * Checks to see if a given event is registered.
	 * @param event_name The name of the event.
	 * @return true if event registered, false otherwise.
	 */
	public boolean hasEvent(String event_name)
	{
		String file_name = StringListUtil.joinPath(eventsPath, event_name);
		// The .rsb extension is added when missing, so "a" and "a.rsb" name the same file.
		if (!file_name.endsWith(".rsb")) file_name += ".rsb";
		if (new File(file_name).exists()) 
			return true;
		return false;
	}
	
	/** 
	 * Executes an event immediately, in the same thread it was called. 
	 * @param event_name The name of the event.
	 * @param raiser_item RsbItem sent with the event.
	 * @return The collected output.
	 */
	@SuppressWarnings("unchecked")
	public Vector runEventSync(String event_name, RsbItem raiser_item)
	{
		try
		{
			// Returns null for an empty name, a missing service, a missing script or any failure.
			// Callers cannot tell these cases apart.
			if (event_name == null || event_name.length() < 1 || service == null) return null;
			
			FormatterDispatcher dispatcher = new FormatterDispatcher(null);
			// Collecting mode makes getCollected return the rows the script produced.
			dispatcher.setCollecting(true); // Lets dispatcher know you want to use the collector
			RequestContext request = service.createRequest(dispatcher, null, null);
			Connection3 session = ((RssSession)request).getSession();
			String file_name = StringListUtil.joinPathIn(session, eventsPath, event_name);
			if (!file_name.endsWith(".rsb")) file_name += ".rsb";
			if (!new File(file_name).exists()) return null;
			session.settings.eventMode = true;

			ResultRowImpl row = new ResultRowImpl(raiser_item);
			service.startRequest(request, row);
			// File to execute and the raiser_item
			((RssSession)request).call(file_name);
			return dispatcher.getCollected();
		}
		catch (Throwable ex)
		{
			// Log
			if (!event_name.toLowerCase().equals("log"))
			{
				RsbItem event_item = new RsbItem();
				event_item.putAttr("message", "Exception caused when trying to execute the event " + event_name + ".\n" + ExtensionException.describe(ex));
				event_item.putAttr("type", "error"); 
				event_item.putAttr("timestamp", DateUtil.currentTimestamp());
				this.runEventSync("log", event_item);
			}			
		}
		return null;
	}

    /** 
     * Dispatches an event. If no event with the given name has been registered,
     * the event is ignored and no result is returned. 
     * @param event_name The name of the event to dispatch.
     * @param raiser_item An RsbItem containing data to send with the event.
     * @param notify a EventCallback to get notified when the event is complete.
     */
	public void dispatchEvent(String event_name, RsbItem raiser_item, EventCallback notify)
	{
		// When disabled, this returns without calling notify.
		if (StringListUtil.isDisabled())
		{
			return;
		}
		
		try
		{		
			if (event_name == null || event_name.length() < 1 || service == null) 
			{
				// notify gets null here. When the script file is missing, the method returns
				// without calling notify.
				notify.complete(null); // callback
				return;
			}
	
			FormatterDispatcher dispatcher = new FormatterDispatcher(null);
			RequestContext request = service.createRequest(dispatcher, null, null);
			Connection3 session = ((RssSession)request).getSession();
			String file_name = StringListUtil.joinPathIn(session, eventsPath, event_name);
			if (!file_name.endsWith(".rsb")) file_name += ".rsb";
			if (!new File(file_name).exists()) return;
			EventTask task = new EventTask(file_name, event_name, raiser_item, notify);
			
			synchronized (eventQueue)
			{
				eventQueue.add(task);
				// The worker thread starts on first use and is replaced if it has died. As a
				// daemon it does not keep the JVM running.
				if (workerThread == null || !workerThread.isAlive())
				{
					workerThread = new Thread(logWriter);
					workerThread.setDaemon(true);
					workerThread.start();
				}
				NetUtil.notifyAllWaiters(eventQueue);
			}
		}
		catch (Throwable ex)
		{
			// Log
			if (!event_name.toLowerCase().equals("log"))
			{
				RsbItem event_item = new RsbItem();
				event_item.putAttr("message", "Exception caused when trying to execute the event " + event_name + ".\n" + ExtensionException.describe(ex));
				event_item.putAttr("type", "error"); 
				event_item.putAttr("timestamp", DateUtil.currentTimestamp());
				// The error is queued as a "log" event carrying the same notify callback.
				this.dispatchEvent("log", event_item, notify);
			}
		}
	}
}
// EOF
