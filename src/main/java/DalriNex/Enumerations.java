package DalriNex;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Static helpers of the engine over the values of a session. */
final class Enumerations
{
	private Enumerations() {}

	/**
	 * A text with each reference [attr] replaced by the value of that attribute of the current item, and [item.attr] by
	 * that of the named item ("" where there is none), each passed through its formatters ([attr | trim()]).
	 */
	static String resolve(Connection3 session, String source) throws DataException
	{
		return new Expression(source, null).evaluate(session);
	}

	/** The address of the service that the current thread serves ("" outside a request). */
	static String getServiceUrl()
	{
		return HttpContext.current() == null ? "" : HttpContext.current().getRequest().getUrl();
	}

	/** The parts of an attribute name, or null where it is not a valid name (letters, digits and _ : . - @ # *). */
	static AttributeMeta findMeta(String name)
	{
		if (name == null || !name.matches("[\\w:.@-]+(#\\d*)?|[\\w:.@-]*\\*")) return null;
		return new AttributeMeta(name);
	}

	/** Whether a setting of the session (as FormatAsEntry) is on. */
	static boolean getFlag(String name, AbstractSessionState state)
	{
		return state.flags.contains(name);
	}

	/** Turns a setting of the session on. */
	static void applySetting(String name, AbstractSessionState state)
	{
		if (!state.flags.contains(name)) state.flags.add(name);
	}

	/**
	 * Whether an OData path names one entity by its key, as Set('k') or Set(a=1,b='x'); the key values go to keys by
	 * name, a key without a name to _defaultVALUE.
	 */
	static boolean matchesPath(String path, RsbItem keys)
	{
		int open = path == null ? -1 : path.indexOf('(');
		int close = path == null ? -1 : path.indexOf(')', open);
		if (open < 0 || close < 0) return false;
		String[] parts = Encoding.split(path.substring(open + 1, close), ",", true, false);
		for (int i = 0; i < parts.length; i++)
		{
			int eq = parts[i].indexOf('=');
			String value = parts[i].substring(eq + 1).trim();
			if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) value = value.substring(1, value.length() - 1).replace("''", "'");
			keys.putAttr(eq < 0 ? "_defaultVALUE" : parts[i].substring(0, eq).trim(), value);
		}
		return parts.length > 0;
	}

	/** The file name of a path (its last part); "" for null. */
	static String toFileName(String path)
	{
		return path == null ? "" : new java.io.File(path).getName();
	}

	/** The keys of a map as an Enumeration. */
	static Enumeration keys(Map map)
	{
		return Collections.enumeration(map.keySet());
	}
}
