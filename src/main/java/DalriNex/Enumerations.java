package DalriNex;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Static helpers of the engine over the values of a session. */
final class Enumerations
{
	private static final Pattern REFERENCE = Pattern.compile("\\[([A-Za-z_][\\w:#.@-]*)\\]");

	private Enumerations() {}

	/**
	 * A text with each reference [attr] replaced by the value of that attribute of the current item, and [item.attr] by
	 * that of the named item ("" where there is none).
	 */
	static String resolve(Connection3 session, String source)
	{
		Matcher m = REFERENCE.matcher(source);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String name = m.group(1);
			RsbItem item = session.getCurrentItem();
			int dot = name.indexOf('.');
			if (dot > 0 && session.getItem(name.substring(0, dot)) != null)
			{
				item = session.getItem(name.substring(0, dot));
				name = name.substring(dot + 1);
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(StringUtil.orDefault(item.getAttrValue(name), "")));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** The keys of a map as an Enumeration. */
	static Enumeration keys(Map map)
	{
		return Collections.enumeration(map.keySet());
	}
}
