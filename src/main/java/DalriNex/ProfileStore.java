/*
 * Exposes profile attributes kept behind the "rsbProfile" RPC as an item that can be read, written
 * and listed. Each read sends a "get" request through connection.invoke and passes this store as
 * the query runner. execute then clears the shared values table and refills it from the response's
 * "profile:" attributes. Writes send "update" or "delete" requests instead. subset returns a new
 * store whose wildcard filter narrows what collect lists.
 */
package DalriNex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ProfileStore extends AbstractItem implements QueryRunner {
	public static String DEFAULT_SUFFIX = "_profile";
	/**
	 * "*" means no restriction; when set to anything else, collect uses it both as the requested
	 * pattern and as a second match.
	 */
	public String filter = "*";

	private final static String rpcName = "rsbProfile";

	private Connection3 connection = null;
	private Context session = null;

	/**
	 * Maps profile names, without their "profile:" prefix, to values. execute clears and refills
	 * it, so it holds only the latest response.
	 */
	private Hashtable values = new Hashtable();

	public ProfileStore (Connection3 connection) {
		this.connection = connection;
		this.itemName = DEFAULT_SUFFIX;
	}

	@Override
	public RsbItem subset (String criteria, boolean passive) {
		// The new store shares the connection but starts with an empty cache; passive is ignored.
		ProfileStore result = new ProfileStore(this.connection);
		result.filter = criteria;
		return result;
	}

	@Override
	public String resolveAttr (String name, boolean passive) throws DataException {
		RsbItem request = connection.createItem();
		request.setAttrChecked("action", "get");

		RsbItem dummy1 = connection.createItem();
		RsbItem dummy2 = connection.createItem();

		connection.invoke(rpcName, request, this, dummy1, dummy2);

		// Returns null for any name absent from the cache after the refresh.
		return (String)values.get(name);
	}

	@Override
	public void setAttrChecked (String name, String value) throws DataException {
		RsbItem request = connection.createItem();
		// A null value becomes a delete with an empty value. For example, ("theme", null) sends
		// action=delete with profile:theme="".
		if (value == null) {
			request.setAttrChecked("action", "delete");
			request.setAttrChecked("profile:" + name, "");
		} else {
			request.setAttrChecked("action", "update");
			request.setAttrChecked("profile:" + name, value);
		}

		RsbItem dummy1 = connection.createItem();
		RsbItem dummy2 = connection.createItem();

		connection.invoke(rpcName, request, this, dummy1, dummy2);
	}

	@Override
	public Vector collect (String name, boolean passive) {
		Vector result = new Vector();
		if (name == null) name = "*";
		// A non-default filter replaces the requested name, so filter "a*" with name "b*" still
		// lists keys matching "a*".
		if (!this.filter.equals("*")) {
			name = this.filter;
		}

		// Retrieve a snapshot.
		try {
			RsbItem request = connection.createItem();
			request.setAttrChecked("action", "get");

			RsbItem dummy1 = connection.createItem();
			RsbItem dummy2 = connection.createItem();

			connection.invoke(rpcName, request, this, dummy1, dummy2);
		} catch (Exception e) {}

		// Calculate matches.
		Enumeration keys = this.values.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			if (WildcardMatcher.matchesPattern(key, name) &&
				WildcardMatcher.matchesPattern(key, filter)) {
				result.add(key);
			}
		}

		return result;
	}

	// Stores the "profile:*" attributes of a response, without their prefix.
	public void execute (Connection3 con, RsbItem values) throws DataException {
		Vector props = values.findAll("profile:*");

		this.values.clear();

		for (int i = 0; i < props.size(); i++) {
			String name = (String)props.elementAt(i);
			String value = values.getAttrValue(name);
			// Strips the prefix, so "profile:theme" is stored as "theme".
			String profilePropName = name.substring("profile:".length());

			this.values.put(profilePropName, value);
		}
	}
}
