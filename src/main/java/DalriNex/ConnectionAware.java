package DalriNex;

/** Takes the records a reader reads, one at a time: the record is the output row of the reader's request. */
interface ConnectionAware
{
	void addResultSet(RequestContext context) throws DataException;
}
