/*
 * Renders each row as an HTML table of field names and values sorted by name, framed by fixed html
 * and body tags from the header and footer.
 */
package DalriNex;

import java.util.Arrays;

class ItemTableFormatter implements Formatter {
	
	public String getFooter() throws DataException {
		return "</body></html>";
	}

	public String getHeader(SchemaRow rowSchema, String[] headerFields) throws DataException {
		return "<html><body>";
	}

	public String formatItem(SchemaRow row) throws DataException {
		String result = "<table>";
		
		String[] fields = row.getKeys("*");
		Arrays.sort(fields);
		for (int i = 0; i < fields.length; i++) {
			// Each value is read under its field name with "#1" appended; names and values are
			// both XML-escaped.
			String value = row.getValue(fields[i] + "#1");
			result += ("<tr><td>" + StringListUtil.escapeXml(fields[i]) + "</td><td>" + StringListUtil.escapeXml(value) + "</td></tr>");
		}
		
		result += "</table>";
		return result;
	}

	public String getDescription() {
		return "<rsb:info title='[item.*]' descr='Formats the attributes of an item as a HTML table.'/>"; //$NON-NLS-1$
	}
}
