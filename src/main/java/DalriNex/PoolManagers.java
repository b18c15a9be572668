package DalriNex;

/** The pool managers of the process. */
class PoolManagers
{
	private static final PoolManager DEFAULT = new PoolManager();

	static PoolManager getDefault()
	{
		return DEFAULT;
	}
}
