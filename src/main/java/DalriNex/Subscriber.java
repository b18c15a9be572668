package DalriNex;

interface Subscriber extends EventTarget
{
	public void subscribe(EventTarget observer);
}
