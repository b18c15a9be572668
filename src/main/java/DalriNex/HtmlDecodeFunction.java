/*
 * Formatter function that HTML-decodes an attribute value through StringUtil.decodeHtml.
 */
package DalriNex;

public class HtmlDecodeFunction extends FunctionBase implements Function {
	public String getInfo() {
		return "<rsb:info title = '[rss:attr | htmldecode()]' desc='Converts the attribute value to an HTML-decoded string.'><ns prefix=HTML             name=http://www.vendor.example/formatters/html /><output desc='The result of HTML decoding.'/></rsb:info>";
	}

	@Override
	public String evaluate(String value, String[] params) throws DataException {
		// Empty input returns an empty string without decoding.
		if (StringUtil.isEmpty(value)) {
			return "";
		}
		return StringUtil.decodeHtml(value);
	}
}
