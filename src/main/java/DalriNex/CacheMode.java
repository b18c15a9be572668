package DalriNex;

/** The kind of database that holds the cache (the CacheDbType property); it picks the SQL dialect. */
enum CacheMode
{
	Generic, MySQL, SQLServer, Derby, Oracle, PostgreSQL
}
