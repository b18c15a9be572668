package DalriNex;

import java.util.Hashtable;

/** Where the next page of a paged script result starts: its token (rows@next), inputs, query and script. */
class NextPage
{
	public String token;
	public Hashtable inputs;
	public QueryContext query;
	public String script;
}
