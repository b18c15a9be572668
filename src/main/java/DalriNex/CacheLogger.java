package DalriNex;

/** Where a cache session writes its log lines, with their level. */
interface CacheLogger
{
	void logMessage(String message, int level);
}
