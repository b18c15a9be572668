package DalriNex;

/** What the driver's classes share: the log they write to (standard output). */
class JdbcUtil
{
	static final Logger3 logger = new StdoutPrinter(0);
}
