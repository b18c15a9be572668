package DalriNex;

/** The request a rowset answers: the catalog it runs in. */
class RequestInfo
{
	public String catalogName;
}
