/*
 * Treats the attribute value as a file path and returns that file's length in bytes as text.
 */
package DalriNex;

import java.io.File;

public class FileSizeFunction extends FunctionBase implements Function {

	public String getInfo() {
		return "<rsb:info title='[rss:attr | " + FunctionRegistry.nameOf(this) + "()]' " +
			"desc='Returns the file size from the path represented by the attribute value.'>" +
			"<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />" + 
			"<output desc='The size of the file.'/>" +
			"</rsb:info>";
	}

	public String apply(String attrValue, String[] param) throws DataException {
		// An empty value, as StringUtil.isEmpty judges it, gives an empty string. File.length()
		// returns 0 for a missing file, so a bad path yields "0" rather than an error.
		if(StringUtil.isEmpty(attrValue)) return "";
		File nf = new File(attrValue);
		return "" + nf.length();
	}
}
