package DalriNex;

import java.util.regex.Matcher;

/** The match of a Regex on one input. */
class RegexMatch
{
	private final Matcher matcher;

	public RegexMatch(String input, Matcher matcher)
	{
		this.matcher = matcher;
	}

	/** Looks for the next match in the input. */
	public boolean found()
	{
		return matcher.find();
	}

	/** Whether the whole input matches. */
	public boolean matches()
	{
		return matcher.matches();
	}

	public String group(int index)
	{
		return matcher.group(index);
	}

	/** The input with the first match replaced. */
	public String replace(String replacement)
	{
		return matcher.replaceFirst(replacement);
	}
}
