package DalriNex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the records of a JSON result set: an object whose array member holds the records (objects of values), or
 * one object that is the record.
 */
class JsonRecordReader extends XmlRecordReader
{
	private String text;
	private int pos;

	public JsonRecordReader(RequestContext context)
	{
		super(context);
	}

	@Override
	public void read(String json, String path) throws DataException
	{
		text = json;
		pos = 0;
		Map<String, Object> root = (Map<String, Object>)value();
		List<Object> records = null;
		for (Object v : root.values())
			if (v instanceof List) records = (List<Object>)v;
		if (records == null)
		{
			addRecord(root);
			return;
		}
		for (Object r : records)
			if (r instanceof Map) addRecord((Map<String, Object>)r);
	}

	private Object value() throws DataException
	{
		skip();
		char c = pos < text.length() ? text.charAt(pos) : ' ';
		if (c == '{')
		{
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			pos++;
			while (!next('}'))
			{
				String name = (String)value();
				expect(':');
				map.put(name, value());
				next(',');
			}
			return map;
		}
		if (c == '[')
		{
			List<Object> list = new ArrayList<Object>();
			pos++;
			while (!next(']'))
			{
				list.add(value());
				next(',');
			}
			return list;
		}
		if (c == '"')
		{
			StringBuilder sb = new StringBuilder();
			for (pos++; pos < text.length() && text.charAt(pos) != '"'; pos++)
			{
				char ch = text.charAt(pos);
				if (ch == '\\')
				{
					ch = text.charAt(++pos);
					if (ch == 'u') { ch = (char)Integer.parseInt(text.substring(pos + 1, pos + 5), 16); pos += 4; }
					else if (ch == 'n') ch = '\n';
					else if (ch == 't') ch = '\t';
					else if (ch == 'r') ch = '\r';
				}
				sb.append(ch);
			}
			expect('"');
			return sb.toString();
		}
		int start = pos;
		while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) pos++;
		if (start == pos) throw new DataException("JsonRecordReader", "The input is not valid JSON at position " + pos + ".");
		String literal = text.substring(start, pos);
		return literal.equals("null") ? null : literal;
	}

	private void skip()
	{
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
	}

	private boolean next(char c)
	{
		skip();
		if (pos < text.length() && text.charAt(pos) == c)
		{
			pos++;
			return true;
		}
		return false;
	}

	private void expect(char c) throws DataException
	{
		if (!next(c)) throw new DataException("JsonRecordReader", "The input is not valid JSON: '" + c + "' expected at position " + pos + ".");
	}
}
