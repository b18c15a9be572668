package DalriNex;

import java.util.Vector;

/**
 * A value of a script: text in which each [name] stands for the value of an attribute of the current item
 * ([item.name] for an attribute of a named item), passed on through formatters as in [name | trim() | insert(0, 'x')].
 * A formatter is found by name among the attribute formatters, or as prefix:name in a library that rsb:import named.
 * \[ and \] write the brackets themselves. As a node of a script, template text, it writes its value to the output.
 */
class Expression implements ScriptElement
{
	private final String text;
	private final ParsedTokens node;
	/** The literal texts (String) and the references (Reference) of the value, in order. */
	private final Vector parts = new Vector();

	private static class Reference
	{
		String name;
		/** Each formatter: its name, then its arguments (String or Expression). */
		Vector calls = new Vector();
	}

	public Expression(String text, ParsedTokens node) throws SourceLocationException
	{
		this.text = text == null ? "" : text;
		this.node = node;
		StringBuilder literal = new StringBuilder();
		for (int i = 0; i < this.text.length(); i++)
		{
			char ch = this.text.charAt(i);
			if (ch == '\\' && i + 1 < this.text.length() && (this.text.charAt(i + 1) == '[' || this.text.charAt(i + 1) == ']'))
			{
				literal.append(this.text.charAt(++i));
			}
			else if (ch == '[')
			{
				int end = closing(i);
				if (end < 0) throw new SourceLocationException("rsb:expression", "The expression " + this.text + " has no closing ].", node);
				if (literal.length() > 0) parts.add(literal.toString());
				literal.setLength(0);
				parts.add(reference(this.text.substring(i + 1, end)));
				i = end;
			}
			else
			{
				literal.append(ch);
			}
		}
		if (literal.length() > 0 || parts.isEmpty()) parts.add(literal.toString());
	}

	/** Whether the value depends on the session (it has a [reference]). */
	public boolean isDynamic()
	{
		for (int i = 0; i < parts.size(); i++)
		{
			if (parts.elementAt(i) instanceof Reference) return true;
		}
		return false;
	}

	public String evaluate(Connection3 context) throws DataException
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.size(); i++)
		{
			Object part = parts.elementAt(i);
			if (part instanceof String)
			{
				sb.append((String)part);
				continue;
			}
			Reference ref = (Reference)part;
			String value = StringUtil.orDefault(lookup(context, ref.name), "");
			for (int k = 0; k < ref.calls.size(); k++)
			{
				Vector call = (Vector)ref.calls.elementAt(k);
				String[] args = new String[call.size() - 1];
				for (int j = 1; j < call.size(); j++)
				{
					Object arg = call.elementAt(j);
					args[j - 1] = arg instanceof Expression ? ((Expression)arg).evaluate(context) : (String)arg;
				}
				value = apply(context, (String)call.elementAt(0), value, args);
			}
			sb.append(value);
		}
		return sb.toString();
	}

	/** Writes the value to the output of the session. */
	public void execute(Connection3 context) throws DataException
	{
		context.begin();
		context.write(evaluate(context));
	}

	/** The value of an attribute of the current item, or of item.attribute; null where there is none. */
	static String lookup(Connection3 context, String name)
	{
		RsbItem item = context.getCurrentItem();
		int dot = name.indexOf('.');
		if (dot > 0 && context.findItem(name.substring(0, dot)) != null)
		{
			item = context.findItem(name.substring(0, dot));
			name = name.substring(dot + 1);
		}
		return item == null ? null : item.getAttrValue(name);
	}

	private String apply(Connection3 context, String name, String value, String[] args) throws DataException
	{
		int colon = name.indexOf(':');
		if (colon > 0) return context.getImporter().call(name.substring(0, colon), name.substring(colon + 1), value, args);
		return FunctionRegistry.getFormatter(name).apply(value, args);
	}

	/** The index of the ] that closes the [ at start, or -1. */
	private int closing(int start)
	{
		int depth = 0;
		char quote = 0;
		boolean inCalls = false;
		for (int i = start; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			if (quote != 0)
			{
				if (ch == '\\') i++;
				else if (ch == quote) quote = 0;
			}
			else if (inCalls && (ch == '\'' || ch == '"')) quote = ch;
			else if (ch == '|') inCalls = true;
			else if (ch == '[') depth++;
			else if (ch == ']' && --depth == 0) return i;
		}
		return -1;
	}

	/** The parts of text separated by sep where it is outside quotes, brackets and parentheses. */
	private static Vector split(String text, char sep)
	{
		Vector list = new Vector();
		int depth = 0, from = 0;
		char quote = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			if (quote != 0)
			{
				if (ch == '\\') i++;
				else if (ch == quote) quote = 0;
			}
			else if (ch == '\'' || ch == '"') quote = ch;
			else if (ch == '(' || ch == '[') depth++;
			else if (ch == ')' || ch == ']') depth--;
			else if (ch == sep && depth == 0)
			{
				list.add(text.substring(from, i));
				from = i + 1;
			}
		}
		list.add(text.substring(from));
		return list;
	}

	private Reference reference(String body) throws SourceLocationException
	{
		Vector pieces = split(body, '|');
		Reference ref = new Reference();
		ref.name = ((String)pieces.elementAt(0)).trim();
		for (int i = 1; i < pieces.size(); i++)
		{
			String piece = ((String)pieces.elementAt(i)).trim();
			int open = piece.indexOf('(');
			if (open >= 0 && !piece.endsWith(")"))
				throw new SourceLocationException("rsb:expression", "The formatter " + piece + " in " + text + " has no closing ).", node);
			Vector call = new Vector();
			String name = (open < 0 ? piece : piece.substring(0, open)).trim();
			if (name.indexOf(':') < 0 && FunctionRegistry.getFormatter(name) == null)
				throw new SourceLocationException("rsb:expression", "The formatter " + name + " in " + text + " is not known.", node);
			call.add(name);
			String args = open < 0 ? "" : piece.substring(open + 1, piece.length() - 1);
			Vector list = args.trim().length() == 0 ? new Vector() : split(args, ',');
			for (int k = 0; k < list.size(); k++)
			{
				String arg = ((String)list.elementAt(k)).trim();
				if (arg.length() >= 2 && (arg.charAt(0) == '\'' || arg.charAt(0) == '"') && arg.charAt(arg.length() - 1) == arg.charAt(0))
					arg = arg.substring(1, arg.length() - 1).replace("\\" + arg.charAt(0), String.valueOf(arg.charAt(0)));
				call.add(arg.indexOf('[') >= 0 ? (Object)new Expression(arg, node) : arg);
			}
			ref.calls.add(call);
		}
		return ref;
	}
}
