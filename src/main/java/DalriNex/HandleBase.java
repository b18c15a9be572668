package DalriNex;

/** The base of a handle to a resource that is released once: the handle, and whether it was disposed. */
class HandleBase
{
	protected final Object handle;
	protected boolean disposed = false;

	protected HandleBase(Object handle)
	{
		this.handle = handle;
	}
}
