/*
 * Holds the metadata of one service operation: title, description, methods, input, output and
 * data-table attribute definitions, and namespace prefixes. It turns that metadata into
 * documentation, request validation and output preparation. Definitions come either from info
 * markup or from an RsbItem. For markup, loadFromFileOrString or parseString drive an
 * InfoFileReader that calls onStartElement back for each info, input, attr, ns and output element.
 * For an item, the constructor reads the parallel info:* value lists that fillItem writes. When
 * attributes is non-empty the operation acts as a data table, and most methods use it in place of
 * inputs, outputs and namespaces. At request time validateAndBuildItem or prepareOutputs run
 * applyInputs to copy, default and check input values into a fresh item, while writeInfoResponse
 * renders the metadata either as one whole document chosen by the format setting or as a series of
 * info rows sent to the context's writer.
 */
package DalriNex;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements InfoSource so an InfoFileReader can call back into this object; only onStartElement
 * does any work, and the other callbacks are empty.
 */
public class OperationInfo implements InfoSource
{

	/**
	 * Value of infoType for which writeInfoResponse emits the summary row and every kind of detail
	 * row; it is also the starting value of infoType.
	 */
	public static int SUMMARY = 0;

	/**
	 * infoType value that limits writeInfoResponse to input rows, plus the data attribute rows,
	 * which are emitted whatever the type.
	 */
	public static int INPUT = 1;

	/**
	 * Holds the same value as INPUT, so setting it yields exactly the rows INPUT yields.
	 */
	public static int DATA = 1;

	/**
	 * infoType value that limits writeInfoResponse to namespace rows (plus data attribute rows);
	 * namespace rows appear only when the operation has no data attributes.
	 */
	public static int NAMESPACE = 3;

	/**
	 * infoType value selecting output rows, which likewise appear only when no data attributes are
	 * defined.
	 */
	public static int OUTPUT = 2;

	/**
	 * Joined with a single space after each line to replace the description in writeInfoResponse
	 * when showGenericNotice is set.
	 */
	private static String[] DEFAULT_NOTICE_LINES = { "This service does not define any meta-information (see the keyword rsb:info in RSBScript guide).",
			"Please encourage the administrator of this service to describe the API of this service.",
			"Simple meta-information not only clarifies the usage but also facilitates calling the service using software tools." };

	/**
	 * Wildcard pattern matched case-insensitively against each attribute, input and output name in
	 * writeInfoResponse; the default star lets every name through.
	 */
	String filter = "*";

	/**
	 * Input parameter definitions in declaration order; both parse methods replace this with a new
	 * empty vector before parsing.
	 */
	Vector inputs = null;

	/**
	 * Output definitions in declaration order; also reset by both parse methods.
	 */
	Vector outputs = null;

	/**
	 * Data-table attribute definitions; while this holds any entry, usage text, fillItem,
	 * toInfoXml and writeInfoResponse describe these in place of inputs, outputs and namespaces.
	 */
	Vector attributes = null;

	/**
	 * Parallel to namespaceUris: the prefix at an index is declared with the URI at the same
	 * index. The first entry is the prefix that unprefixed output names borrow and that
	 * prepareOutputs makes the default.
	 */
	Vector namespacePrefixes = null;

	Vector namespaceUris = null;

	public String title = "";

	String link = "";

	String operationName = "";

	String keywords = "";

	/**
	 * Set only by prepareOutputs, to the first declared prefix; stays empty until then.
	 */
	String defaultPrefix = "";

	String description = "";

	String style = "";

	/**
	 * Null unless an info element sets it; prepareOutputs copies it to rss:treatas only when
	 * non-null and the item has none.
	 */
	String treatAs = null;

	String url = null;

	String methods = "";

	String properties = "";

	/**
	 * Chooses which row kinds writeInfoResponse emits; compared against SUMMARY, INPUT, NAMESPACE
	 * and OUTPUT.
	 */
	int infoType = 0;

	boolean strict = false;

	/**
	 * When true, writeInfoResponse ignores description and shows the notice lines instead.
	 */
	public boolean showGenericNotice = false;

	/**
	 * Set by both parse methods before parsing, because onStartElement reads the current element's
	 * tokens through it; calling onStartElement before either parse method would find it null.
	 */
	private InfoFileReader parser = null;

	/**
	 * Starts with empty definition lists; content is added later by a parse method or through the
	 * vectors the getters return.
	 */
	public OperationInfo(String operationName)
	{
		inputs = new Vector();
		outputs = new Vector();
		attributes = new Vector();
		namespacePrefixes = new Vector();
		namespaceUris = new Vector();
		this.operationName = operationName;
	}

	/**
	 * Rebuilds the metadata from the flat info:* attributes that fillItem writes. The operation
	 * name is required, and a DataException is thrown when the item lacks it. Missing title,
	 * description and methods become empty strings.
	 */
	public OperationInfo(RsbItem item) throws DataException
	{
		inputs = new Vector();
		outputs = new Vector();
		attributes = new Vector();
		namespacePrefixes = new Vector();
		namespaceUris = new Vector();
		operationName = item.getFirstValue("info:operation", false);
		title = item.getFirstValue("info:operation@title", false);
		description = item.getFirstValue("info:operation@description", false);
		methods = item.getFirstValue("info:operation@methods", false);
		if (operationName == null) {
			throw new DataException("info", "Info was not found in the item specified.");
		}
		if (title == null)
			title = "";
		if (description == null)
			description = "";
		if (methods == null)
			methods = "";
		// Each section is read from its own parallel value lists; a section with no names leaves
		// its vector empty.
		parseSection(item, "input");
		parseSection(item, "output");
		parseSection(item, "attr");
		// Prefixes and URIs are paired by index up to the shorter list, so 3 prefixes with 2 URIs
		// keep only the first two pairs, and a missing list keeps none.
		Vector prefixes = item.lookup("info:prefix", false);
		Vector namespaces = item.lookup("info:prefix@ns", false);
		for (int i = 0; prefixes != null && namespaces != null && i < prefixes.size() && i < namespaces.size(); i++) {
			namespacePrefixes.add(prefixes.elementAt(i));
			namespaceUris.add(namespaces.elementAt(i));
		}
	}

	/**
	 * Returns the title only for the generic operation name "RSBOperation" with a non-empty title;
	 * any other operation is shown by its own name, whatever its title.
	 */
	private String getDisplayName()
	{
		if (!StringUtil.isEmpty(title) && operationName.equals("RSBOperation"))
			return title;
		return operationName;
	}

	/**
	 * Fills inputs, outputs or attributes from the lists "info:<section>@<field>", where entry i
	 * of every list belongs to the i-th name. A list shorter than the name list leaves that field
	 * at the OperationParameter default for the remaining parameters. Any section key other than
	 * input, output or attr is rejected with a DataException.
	 */
	private void parseSection(RsbItem item, String keyName) throws DataException
	{
		OperationParameter param = null;
		String prefix = "info:input";
		Vector result = null;
		if (keyName.equals("input")) {
			prefix = "info:input";
			result = inputs;
		} else if (keyName.equals("output")) {
			prefix = "info:output";
			result = outputs;
		} else if (keyName.equals("attr")) {
			prefix = "info:attr";
			result = attributes;
		} else {
			throw new DataException("internal_error", "Invalid Attr type specified in Info.");
		}
		Vector names = item.lookup(prefix, false);
		Vector descriptions = item.lookup(prefix + "@description", false);
		Vector defaultValues = item.lookup(prefix + "@default", false);
		Vector nullDefaultFlags = item.lookup(prefix + "@nulldefault", false);
		Vector values = item.lookup(prefix + "@value", false);
		Vector sources = item.lookup(prefix + "@source", false);
		Vector styles = item.lookup(prefix + "@style", false);
		Vector groups = item.lookup(prefix + "@group", false);
		Vector dataTypes = item.lookup(prefix + "@datatype", false);
		Vector others = item.lookup(prefix + "@other", false);
		Vector alias = item.lookup(prefix + "@alias", false);
		Vector required = item.lookup(prefix + "@required", false);
		Vector keys = item.lookup(prefix + "@key", false);
		Vector readOnlyFlags = item.lookup(prefix + "@readonly", false);
		// The name list alone decides how many parameters are created; without it nothing is
		// added.
		for (int i = 0; names != null && i < names.size(); i++) {
			param = new OperationParameter();
			param.name = (String) names.elementAt(i);
			if (descriptions != null && descriptions.size() > i)
				param.description = (String) descriptions.elementAt(i);
			if (defaultValues != null && defaultValues.size() > i)
				param.defaultValue = (String) defaultValues.elementAt(i);
			// Runs after the default is read, so an exact, case-sensitive "true" turns even a
			// stored empty default back into null. fillItem writes "" with flag "true" for a null
			// default, and this restores the null.
			if (nullDefaultFlags != null && nullDefaultFlags.size() > i)
				param.defaultValue = ((String) nullDefaultFlags.elementAt(i)).equals("true") ? null : param.defaultValue;
			if (sources != null && sources.size() > i)
				param.source = (String) sources.elementAt(i);
			if (styles != null && styles.size() > i)
				param.style = (String) styles.elementAt(i);
			if (groups != null && groups.size() > i)
				param.group = (String) groups.elementAt(i);
			if (dataTypes != null && dataTypes.size() > i)
				param.dataType = (String) dataTypes.elementAt(i);
			if (others != null && others.size() > i)
				param.other = (String) others.elementAt(i);
			if (alias != null && alias.size() > i)
				param.alias = (String) alias.elementAt(i);
			// These flags compare case-insensitively, so "TRUE" counts; any other text, including
			// empty, gives false.
			if (required != null && required.size() > i)
				param.required = ((String) required.elementAt(i)).toLowerCase().equals("true");
			if (keys != null && keys.size() > i)
				param.key = ((String) keys.elementAt(i)).toLowerCase().equals("true");
			if (readOnlyFlags != null && readOnlyFlags.size() > i)
				param.readOnly = ((String) readOnlyFlags.elementAt(i)).toLowerCase().equals("true");
			// Allowed values are stored as one comma-joined string; each piece Encoding.split
			// returns is trimmed, so "a, b" becomes "a" and "b".
			if (values != null && values.size() > i) {
				param.values = new Vector(Arrays.asList(Encoding.split((String) values.elementAt(i), ",")));
				for (int j = 0; j < param.values.size(); j++) {
					String val = (String) param.values.elementAt(j);
					param.values.setElementAt(val.trim(), j);
				}
			}
			result.add(param);
		}
	}

	/**
	 * One two-cell worksheet row: attribute name in the first cell and its value in the second,
	 * both XML-escaped.
	 */
	private StringBuffer buildXmlRow(String attr, String value)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\n   <Row ss:AutoFitHeight='0'>");
		sb.append("\n    <Cell><Data ss:Type='String'>" + StringListUtil.escapeXml(attr) + "</Data></Cell>");
		sb.append("\n    <Cell><Data ss:Type='String'>" + StringListUtil.escapeXml(value) + "</Data></Cell>");
		sb.append("\n   </Row>");
		return sb;
	}

	/**
	 * Plain-text usage page. A header gives name, description and methods. A data table then lists
	 * only its attributes; otherwise the page lists required inputs, optional inputs and outputs,
	 * each heading printed only when its group has at least one entry.
	 */
	private String buildUsageInfo()
	{
		String result = "";
		boolean hasOpt = false;
		boolean hasReq = false;
		String ropt = "";
		String opt = "";
		result = result + ("\n\n Usage Info \n");
		result = result + ("-------------\n\n");
		result = result + (" " + formatLabel("Name") + getDisplayName() + "\n");
		result = result + (" " + formatLabel("Description") + description + "\n");
		result = result + (" " + formatLabel("Methods") + methods + "\n");
		// Required and optional inputs are gathered into separate strings in one pass, so both
		// groups keep declaration order while required ones print first.
		if (attributes.size() == 0) {
			OperationParameter param = null;
			for (int i = 0; i < inputs.size(); i++) {
				param = (OperationParameter) inputs.elementAt(i);
				if (param.required == false) {
					opt = opt + formatParameter(param);
					hasOpt = true;
				} else {
					hasReq = true;
					ropt = ropt + formatParameter(param);
				}
			}
			if (hasReq) {
				result = result + ("\n Required Input Attributes ");
				result = result + ("\n---------------------------\n\n");
				result = result + (ropt);
			}
			if (hasOpt) {
				result = result + ("\n Optional Input Attributes ");
				result = result + ("\n---------------------------\n\n");
				result = result + (opt);
			}
			// The heading is added on the first iteration, so an operation without outputs gets no
			// output section at all.
			for (int i = 0; i < outputs.size(); i++) {
				if (i == 0) {
					result = result + ("\n Output Attributes ");
					result = result + ("\n-------------------\n\n");
				}
				param = (OperationParameter) outputs.elementAt(i);
				result = result + (formatParameter(param));
			}
		} else {
			for (int i = 0; i < attributes.size(); i++) {
				if (i == 0) {
					result = result + ("\n Data Attributes ");
					result = result + ("\n-------------------\n\n");
				}
				OperationParameter param = (OperationParameter) attributes.elementAt(i);
				result = result + (formatParameter(param));
			}
		}
		return result;
	}

	/**
	 * Builds a spreadsheet XML workbook whose web query posts the listed attributes to the service
	 * URL with outputFormat appended and places the result in a named range. The attributes are
	 * laid out one per row so each query parameter can reference its value cell.
	 */
	private String buildExcelWorkbook(RsbItem fromRow, String outputFormat)
	{
		String result = "";
		Vector attrs = new Vector();
		Vector vals = new Vector();
		// n sets the width of the result range: one column per output, or 10 columns when no
		// outputs are declared.
		int n = outputs.size();
		if (n == 0)
			n = 10;
		String sourceUrl = Enumerations.getServiceUrl() + "?" + outputFormat;
		String postData = "";
		boolean first = true;
		// Attributes already on the current row come first. Names starting with "@" are skipped,
		// and each value of a multi-valued attribute gets its own row and parameter.
		Vector dynAttrs = fromRow.findAll("*");
		for (int i = 0; i < dynAttrs.size(); i++) {
			String attr = (String) dynAttrs.elementAt(i);
			if (attr.startsWith("@"))
				continue;
			Vector vvalues = fromRow.lookup(attr, true);
			for (int k = 0; k < vvalues.size(); k++) {
				attrs.add(attr);
				vals.add(vvalues.elementAt(k));
				if (first == false)
					postData = postData + "&amp;";
				String encodedAttr = StringListUtil.escapeXml(attr);
				// The parameter reference is the escaped name plus attrs.size() taken after the
				// add, which is the 1-based position and matches the Parameter names written later
				// as name plus i+1. For a first attribute "q" the pair is q=["q1","q"], with the
				// quotes already escaped for the XML text.
				postData = postData + encodedAttr + "=[&quot;" + encodedAttr + attrs.size() + "&quot;,&quot;" + encodedAttr + "&quot;]";
				first = false;
			}
		}
		// Scalar inputs that are required or have a default are appended when the row did not
		// already supply them, using the default or an empty string. Inputs without meta, and
		// vector or hash inputs, are left out.
		for (int i = 0; i < inputs.size(); i++) {
			OperationParameter op = (OperationParameter) inputs.elementAt(i);
			AttributeMeta rsb = Enumerations.findMeta(op.name);
			if (rsb == null || rsb.isVector || rsb.isHash)
				continue;
			if (op.required == true || op.defaultValue != null) {
				if (!attrs.contains(op.name)) {
					attrs.add(op.name);
					vals.add(op.defaultValue == null ? "" : op.defaultValue);
					if (first == false)
						postData = postData + "&amp;";
					String encodedName = StringListUtil.escapeXml(op.name);
					postData = postData + encodedName + "=[&quot;" + encodedName + attrs.size() + "&quot;,&quot;" + encodedName + "&quot;]";
					first = false;
				}
			}
		}
		// The result range starts below the input block: row 1 is the heading and attributes fill
		// rows 2 to attrs.size()+1. With 3 attributes and no outputs, r is 7 and the range is
		// R7C1:R7C10.
		int r = attrs.size() + 4;
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version='1.0'?>");
		sb.append("\n<?mso-application progid='Excel.Sheet'?>");
		sb.append("\n<Workbook xmlns='urn:schemas-microsoft-com:office:spreadsheet'");
		sb.append("\n xmlns:o='urn:schemas-microsoft-com:office:office'");
		sb.append("\n xmlns:x='urn:schemas-microsoft-com:office:excel'");
		sb.append("\n xmlns:ss='urn:schemas-microsoft-com:office:spreadsheet'");
		sb.append("\n xmlns:html='http://www.w3.org/TR/REC-html40'>");
		sb.append("\n <DocumentProperties xmlns='urn:schemas-microsoft-com:office:office'>");
		sb.append("\n  <Author>ServiceHub Excel Generator</Author>");
		sb.append("\n  <LastAuthor>ServiceHub Excel Generator</LastAuthor>");
		sb.append("\n  <Created>" + DateUtil.formatNow("yyyy-MM-dd'T'HH:mm:ss") + "</Created>");
		sb.append("\n  <Company>ServiceHub</Company>");
		sb.append("\n  <Version>12.00</Version>");
		sb.append("\n </DocumentProperties>");
		sb.append("\n <Styles>");
		sb.append("\n  <Style ss:ID='s82'>");
		sb.append("\n   <Borders>");
		sb.append("\n    <Border ss:Position='Bottom' ss:LineStyle='Continuous' ss:Weight='1' />");
		sb.append("\n   </Borders>");
		sb.append("\n   <Font ss:FontName='Calibri' x:Family='Swiss' ss:Size='11' ss:Color='#000000' ss:Bold='1'/>");
		sb.append("\n  </Style>");
		sb.append("\n  <Style ss:ID='s83'>");
		sb.append("\n   <Borders>");
		sb.append("\n    <Border ss:Position='Bottom' ss:LineStyle='Continuous' ss:Weight='1' />");
		sb.append("\n   </Borders>");
		sb.append("\n   <Font ss:FontName='Calibri' x:Family='Swiss' ss:Size='11' ss:Color='#000000' ss:Italic='1'/>");
		sb.append("\n  </Style>");
		sb.append("\n </Styles>");
		sb.append("\n");
		sb.append("\n <Worksheet ss:Name='" + getDisplayName() + "'>");
		sb.append("\n  <Names>");
		sb.append("\n   <NamedRange ss:Name='ServiceHub_Result_Range' ss:RefersTo='=" + getDisplayName() + "!R" + r + "C1:R" + r + "C" + n + "'/>");
		sb.append("\n  </Names>");
		sb.append("\n  <Table ss:ExpandedColumnCount='40' ss:ExpandedRowCount='80' x:FullColumns='1' x:FullRows='1' ss:DefaultRowHeight='15'>");
		// The heading row is written only before the first attribute, so a workbook with no
		// attributes has an empty table and no heading.
		for (int i = 0; i < attrs.size(); i++) {
			if (i == 0) {
				sb.append("\n   <Row ss:AutoFitHeight='0'>");
				sb.append("\n    <Cell ss:StyleID='s82'><Data ss:Type='String'>Input Parameters</Data></Cell>");
				sb.append("\n    <Cell ss:StyleID='s83'><Data ss:Type='String'>(Please enable data connections to retrieve data from the service.)</Data></Cell>");
				for (int k = 0; k < 25; k++)
					sb.append("\n    <Cell ss:StyleID='s83'/>");
				sb.append("\n   </Row>");
			}
			sb.append(buildXmlRow((String) attrs.elementAt(i), (String) vals.elementAt(i)));
		}
		sb.append("\n  </Table>");
		sb.append("\n  <QueryTable xmlns='urn:schemas-microsoft-com:office:excel'>");
		sb.append("\n   <RefreshOnFileOpen/>");
		sb.append("\n   <Name>ServiceHub_Result_Range</Name>");
		sb.append("\n   <AutoFormatFont/>");
		sb.append("\n   <AutoFormatPattern/>");
		sb.append("\n   <QuerySource>");
		sb.append("\n    <QueryType>Web</QueryType>");
		sb.append("\n    <EnableRedirections/>");
		sb.append("\n    <RefreshedInXl9/>");
		sb.append("\n    <URLString x:HRef='" + sourceUrl + "'/>");
		sb.append("\n    <WebPostString>" + postData + "</WebPostString>");
		sb.append("\n    <HTMLTables>");
		sb.append("\n     <Number>1</Number>");
		sb.append("\n    </HTMLTables>");
		sb.append("\n    <VersionLastEdit>3</VersionLastEdit>");
		sb.append("\n    <VersionLastRefresh>3</VersionLastRefresh>");
		// Each query parameter reads column 2 of row i+2, the value cell buildXmlRow wrote for
		// attribute i, and RefreshOnChange reruns the query when that cell is edited.
		for (int i = 0; i < attrs.size(); i++) {
			String attr = (String) attrs.elementAt(i);
			sb.append("\n    <Parameter>");
			sb.append("\n     <Name>" + StringListUtil.escapeXml(attr) + (i + 1) + "</Name>");
			sb.append("\n     <SQLType>Character</SQLType>");
			sb.append("\n     <ParameterType>Formula</ParameterType>");
			sb.append("\n     <Formula>" + getDisplayName() + "!R" + (i + 2) + "C2</Formula>");
			sb.append("\n     <NonDefaultName/>");
			sb.append("\n     <RefreshOnChange/>");
			sb.append("\n    </Parameter>");
		}
		sb.append("\n   </QuerySource>");
		sb.append("\n  </QueryTable>");
		sb.append("\n </Worksheet>");
		sb.append("\n</Workbook>");
		result = sb.toString();
		return result;
	}

	private String buildPhonePage() throws DataException
	{
		StringBuffer result = new StringBuffer();
		// This local copy shadows the field; it falls back to the display name only when the field
		// is null, not when it is empty.
		String title = this.title;
		if (title == null)
			title = getDisplayName();
		result.append(HtmlWriter.pageStart(title));
		result.append("<div data-role=\"page\">\n  <div data-role=\"header\">\n");
		result.append("    <h1>").append(title).append("</h1>\n");
		result.append("  </div>\n");
		result.append("  <p>").append(description).append("</p>\n");
		StringBuffer required = new StringBuffer();
		StringBuffer optional = new StringBuffer();
		OperationParameter param = null;
		String item = "";
		for (int j = 0; j < inputs.size(); j++) {
			param = (OperationParameter) inputs.elementAt(j);
			AttributeMeta meta = Enumerations.findMeta(param.name);
			if (meta != null && !meta.isVector && !meta.isHash) {
				// Field ids use the input's index, so an input skipped for lacking scalar meta
				// leaves a gap in the id sequence.
				item = HtmlWriter.formField(param.name, "id" + j, param.style, param.defaultValue, param.description, param.values);
				if (param.required) {
					required.append(item);
				} else {
					optional.append(item);
				}
			}
		}
		result.append("  <form action=\"").append(Enumerations.getServiceUrl() + "?" + "@" + "phone").append("\" method=\"post\">\n");
		if (required.length() > 0) {
			result.append("    <h3>Required Parameters</h3>\n");
			result.append(required);
		}
		if (optional.length() > 0) {
			result.append("    <div data-role=\"collapsible\" data-collapsed=\"true\">\n      <h3>Optional Parameters</h3>\n");
			result.append(optional);
			result.append("</div>\n");
		}
		result.append("    <div data-role=\"fieldcontain\">\n      <button type=\"submit\" data-theme=\"a\">Submit</button>\n    </div>\n  </form>\n");
		result.append(HtmlWriter.pageEnd());
		return result.toString();
	}

	/**
	 * Parses info markup from the given text. Empty input returns with the current definitions
	 * untouched. Otherwise inputs, outputs and attributes are emptied first, but the namespace
	 * lists are not. Any parse exception is swallowed, so elements read before a failure remain.
	 */
	public void parseString(String fileNameOrData)
	{
		if (StringUtil.isEmpty(fileNameOrData))
			return;
		inputs = new Vector();
		outputs = new Vector();
		attributes = new Vector();
		try {
			parser = new InfoFileReader(this, this);
			parser.setValidating(true);
			parser.parse(fileNameOrData);
		} catch (Exception ex) {

		}
	}

	/**
	 * Works like parseString, but when the argument names an existing file, that file is parsed
	 * instead.
	 */
	public void loadFromFileOrString(String fileNameOrData)
	{
		if (StringUtil.isEmpty(fileNameOrData))
			return;
		inputs = new Vector();
		outputs = new Vector();
		attributes = new Vector();
		try {
			parser = new InfoFileReader(this, this);
			parser.setValidating(true);
			try {
				// A failure while checking or parsing the file is swallowed, and control falls
				// through to parse the argument itself as markup.
				if (new File(fileNameOrData).exists()) {
					parser.parseFile(fileNameOrData);
					return;
				}
			} catch (Exception e) {
			}
			parser.parse(fileNameOrData);
		} catch (Exception ex) {

		}
	}

	/**
	 * Answers an info request. The formats infocon, wsdl, googlegadgetinfo, iqy, infoxml and
	 * phoneinfo each produce one complete document in settings.output and return. Any other or
	 * missing format sends the metadata as a series of rows through the context's writer, chosen
	 * by infoType and filter.
	 */
	public void writeInfoResponse(Connection3 context) throws DataException
	{
		String response = "";
		if (context.settings.format != null && context.settings.format.equals("infocon")) {
			response = buildUsageInfo();
			context.settings.output = StringUtil.toBytes(response);
			return;
		} else if (context.settings.format != null && context.settings.format.equals("wsdl")) {
			response = new WsdlGenerator().generate(this, context.getCurrentItem());
			context.settings.output = StringUtil.toBytes(response);
			return;
		} else if (context.settings.format != null && context.settings.format.equals("googlegadgetinfo")) {
			response = buildGoogleGadgetXml();
			if (context.getItem("_httpheaders") != null)
				context.getItem("_httpheaders").setAttrChecked("Content-Type", "application/xml");
			context.settings.output = StringUtil.toBytes(response);
			return;
		} else if (context.settings.format != null && context.settings.format.equals("iqy")) {
			// The ex_non_rss flag picks "@html-x" instead of "@html" as the format the workbook's
			// web query requests.
			String oformat = (Enumerations.getFlag("ex_non_rss", context.settings)) ? "@html-x" : "@html";
			response = buildExcelWorkbook(context.getCurrentItem(), oformat);
			// Headers are set only when a "_httpheaders" item exists; the body is produced either
			// way.
			if (context.getItem("_httpheaders") != null) {
				context.getItem("_httpheaders").setAttrChecked("Content-Type", "application/vnd.ms-excel");
				context.getItem("_httpheaders").setAttrChecked("Content-Disposition", "attachment; filename=" + getDisplayName() + ".xml");
			}
			context.settings.output = StringUtil.toBytes(response);
			return;
		} else if (context.settings.format != null && context.settings.format.equals("infoxml")) {
			response = toInfoXml();
			context.settings.output = StringUtil.toBytes(response);
			return;
		} else if (context.settings.format != null && context.settings.format.equals("phoneinfo")) {
			response = buildPhonePage();
			context.settings.output = StringUtil.toBytes(response);
			return;
		}
		// Row mode starts here: an empty title falls back to the display name, and an empty
		// description to a generated sentence.
		String opTitle = "";
		String opDescription = "";
		if (title != null && !title.equals(""))
			opTitle = title;
		else
			opTitle = getDisplayName();
		if (description != null && !description.equals(""))
			opDescription = description;
		else
			opDescription = "Usage information for the operation " + getDisplayName() + ".";
		if (showGenericNotice) {
			opDescription = "";
			for (int i = 0; i < DEFAULT_NOTICE_LINES.length; i++)
				opDescription += DEFAULT_NOTICE_LINES[i] + " ";
		}
		// The operation-level attributes go on the current item, and for a summary also on the
		// emitted summary row.
		RsbItem irow = context.getCurrentItem();
		irow.setAttrChecked("rss:title", opTitle);
		irow.setAttrChecked("rss:description", opDescription);
		irow.setAttrChecked("info:methods", methods);
		irow.setAttrChecked("info:keywords", keywords);
		irow.setAttrChecked("info:url", url);
		irow.setAttrChecked("info:treatas", treatAs);
		irow.setAttrChecked("info:properties", this.properties);
		// The parameter row is reused for every emitted row; clearing info:* before each row keeps
		// the previous row's values from leaking into the next.
		RsbItem row = context.getParameterRow();
		row.addNamespace("info", "http://www.servicehub.example/ns?RsbOps/v2/info");
		if (infoType == SUMMARY) {
			row.setAttrChecked("info:type", "summary");
			row.setAttrChecked("info:name", opTitle);
			row.setAttrChecked("info:title", opTitle);
			row.setAttrChecked("info:description", opDescription);
			row.setAttrChecked("info:methods", methods);
			row.setAttrChecked("info:keywords", keywords);
			row.setAttrChecked("info:url", url);
			row.setAttrChecked("info:treatas", treatAs);
			row.setAttrChecked("info:properties", this.properties);
			context.getWriter().execute(context, row);
		}
		// Names written as data attributes are recorded so that an input of the same name is not
		// emitted a second time.
		Vector matchedNames = new Vector();
		OperationParameter op = null;
		// Data attribute rows are written for every infoType whenever attributes exist.
		if (attributes.size() != 0) {
			for (int i = 0; i < attributes.size(); i++) {
				// Cleared before the filter check, so a skipped name still leaves the row empty of
				// info values.
				row.removeAttr("info:*");
				op = (OperationParameter) attributes.elementAt(i);
				if (!WildcardMatcher.matchesIgnoreCase(op.name, filter))
					continue;
				row.setAttrChecked("info:type", "data");
				row.setAttrChecked("info:name", op.name);
				matchedNames.add(op.name);
				row.setAttrChecked("info:datatype", op.dataType);
				row.setAttrChecked("info:description", op.description);
				row.setAttrChecked("info:required", "" + ((op.required) ? "true" : "false"));
				row.setAttrChecked("info:iskey", "" + op.key);
				row.setAttrChecked("info:isreadonly", "" + op.readOnly);
				row.setAttrChecked("info:normalized", "" + op.normalized);
				row.setAttrChecked("info:isnullable", "" + op.nullable);
				row.setAttrChecked("info:properties", op.properties);
				row.setAttrChecked("info:columnsize", op.columnSize);
				row.setAttrChecked("info:other", op.other);
				row.setAttrChecked("info:alias", op.alias);
				row.setAttrChecked("info:scale", op.scale);
				row.setAttrChecked("info:references", op.references);
				if (op.values != null && op.values.size() > 0)
					row.putAttrValues("info:value", op.values);
				// A null default is still set explicitly, so the attribute holds null rather than
				// a value from an earlier row.
				if (op.defaultValue != null)
					row.setAttrChecked("info:default", op.defaultValue);
				else
					row.setAttrChecked("info:default", (String) null);
				// Extra attributes from the "other" namespace are emitted under the "other:"
				// prefix with their lower-cased keys.
				Enumeration keys = op.otherAttributes.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					String value = (String) op.otherAttributes.get(key);
					row.setAttrChecked("other:" + key, value);
				}
				context.getWriter().execute(context, row);
			}
		}
		if (infoType == SUMMARY || infoType == INPUT) {
			for (int i = 0; i < inputs.size(); i++) {
				row.removeAttr("info:*");
				op = (OperationParameter) inputs.elementAt(i);
				if (!WildcardMatcher.matchesIgnoreCase(op.name, filter))
					continue;
				if (matchedNames.contains(op.name))
					continue;
				row.setAttrChecked("info:type", "input");
				row.setAttrChecked("info:name", op.name);
				row.setAttrChecked("info:datatype", op.dataType);
				row.setAttrChecked("info:description", op.description);
				row.setAttrChecked("info:required", "" + ((op.required) ? "true" : "false"));
				row.setAttrChecked("info:group", "" + op.group);
				row.setAttrChecked("info:source", op.source);
				row.setAttrChecked("info:style", op.style);
				row.setAttrChecked("info:other", op.other);
				row.setAttrChecked("info:alias", op.alias);
				if (op.values != null && op.values.size() > 0)
					row.putAttrValues("info:value", op.values);
				if (op.defaultValue != null)
					row.setAttrChecked("info:default", op.defaultValue);
				else
					row.setAttrChecked("info:default", (String) null);
				Enumeration keys = op.otherAttributes.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					String value = (String) op.otherAttributes.get(key);
					row.setAttrChecked("other:" + key, value);
				}
				context.getWriter().execute(context, row);
			}
		}
		// Namespace and output rows exist only for operations without data attributes.
		if (attributes.size() == 0) {
			if (infoType == SUMMARY || infoType == NAMESPACE) {
				for (int i = 0; i < namespacePrefixes.size(); i++) {
					row.removeAttr("info:*");
					String prefix = (String) namespacePrefixes.elementAt(i);
					String ns = (String) namespaceUris.elementAt(i);
					row.setAttrChecked("info:prefix", prefix);
					row.setAttrChecked("info:namespace", ns);
					row.setAttrChecked("info:type", "namespace");
					context.getWriter().execute(context, row);
				}
			}
			if (infoType == SUMMARY || infoType == OUTPUT) {
				for (int i = 0; i < outputs.size(); i++) {
					String prefix = "";
					String qName = "";
					int index = 0;
					row.removeAttr("info:*");
					op = (OperationParameter) outputs.elementAt(i);
					if (!WildcardMatcher.matchesIgnoreCase(op.name, filter))
						continue;
					// Output names split at the first colon, and an unprefixed name borrows the
					// first declared prefix. With prefixes [geo, rss], "lat" becomes "geo:lat" and
					// "rss:title" stays as is; with no prefixes, "lat" stays bare and gets no
					// info:ns.
					qName = op.name;
					if ((index = qName.indexOf(':')) == -1) {
						if (namespacePrefixes.size() > 0)
							prefix = (String) namespacePrefixes.elementAt(0);
					} else {
						prefix = qName.substring(0, index);
						qName = qName.substring(index + 1);
					}
					row.setAttrChecked("info:type", "output");
					row.setAttrChecked("info:name", ((prefix.length() == 0) ? "" : prefix + ":") + qName);
					row.setAttrChecked("info:datatype", op.dataType);
					row.setAttrChecked("info:description", op.description);
					row.setAttrChecked("info:columnsize", op.columnSize);
					row.setAttrChecked("info:other", op.other);
					row.setAttrChecked("info:alias", op.alias);
					// The namespace comes from the first declared prefix equal to this one; a
					// prefix used in a name but never declared maps to the fixed anonymous
					// namespace.
					if (!StringUtil.isEmpty(prefix)) {
						boolean found = false;
						for (int j = 0; j < namespacePrefixes.size(); j++) {
							if (prefix.equals((String) namespacePrefixes.elementAt(j))) {
								row.setAttrChecked("info:ns", (String) namespaceUris.elementAt(j));
								found = true;
								break;
							}
						}
						if (!found) {
							row.setAttrChecked("info:ns", "http://www.servicehub.example/ns?RsbOps/v2/anonymous/");
						}
					}
					Enumeration keys = op.otherAttributes.keys();
					while (keys.hasMoreElements()) {
						String key = (String) keys.nextElement();
						String value = (String) op.otherAttributes.get(key);
						row.setAttrChecked("other:" + key, value);
					}
					context.getWriter().execute(context, row);
				}
			}
		}
		return;
	}

	/**
	 * Builds gadget module XML. It writes fixed module preferences, then one user preference per
	 * input, which is an enum carrying the allowed values when the input has any and a string
	 * otherwise. Content points at the service URL with a fixed view suffix.
	 */
	private String buildGoogleGadgetXml()
	{
		String xml = "";
		String height = "600";
		String width = "800";
		String author = "ServiceHub Gadget Generator";
		String authorEmail = "info@servicehub.example";
		String scrolling = "true";
		String iconUrl = "http://servicehub.example/favicon.ico";
		String titleUrl = "http://www.servicehub.example";
		String sourceUrl = Enumerations.getServiceUrl();
		String viewUrl = sourceUrl + "?" + "@igoogle";
		xml += "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
		xml += "\n\t<Module>";
		xml += "\n\t\t<ModulePrefs title=\"" + title + "\"";
		xml += "\n\t\t\t title_url=\"" + titleUrl + "\"";
		xml += "\n\t\t\t height=\"" + height + "\"";
		xml += "\n\t\t\t width=\"" + width + "\"";
		xml += "\n\t\t\t author=\"" + author + "\"";
		xml += "\n\t\t\t author_email=\"" + authorEmail + "\"";
		xml += "\n\t\t\t scrolling=\"" + scrolling + "\">";
		xml += "\n\t\t\t<Icon>" + iconUrl + "</Icon>";
		xml += "\n\t\t</ModulePrefs>";
		for (int i = 0; i < inputs.size(); i++) {
			OperationParameter iop = (OperationParameter) inputs.elementAt(i);
			String datatype = "string";
			String required = "false";
			String enums = "";
			if (iop.required)
				required = "true";
			if (iop.values != null && iop.values.size() > 0) {
				for (int k = 0; k < iop.values.size(); k++) {
					enums += "\n\t\t\t<EnumValue value=\"" + iop.values.elementAt(k) + "\"/>";
				}
				datatype = "enum";
			}
			xml += "\n\t\t<UserPref name=\"" + iop.name + "\" display_name=\"" + iop.description + "\"";
			xml += " datatype=\"" + datatype + "\"";
			xml += " default_value=\"" + iop.defaultValue + "\"";
			xml += " required=\"" + required;
			// With enum values the element gets a body of EnumValue children and a closing tag;
			// otherwise it is closed inline.
			if (enums.length() > 0) {
				xml += "\">" + enums;
				xml += "\n\t\t</UserPref>";
			} else
				xml += "\"/>";
		}
		xml += "\n\t\t<Content preferred_width=\"" + width + "\" preferred_height=\"" + height + "\" type=\"url\" href=\"" + viewUrl + "\"/>";
		xml += "\n\t</Module>";
		return xml;
	}

	public void onDocType(String comment)
	{
	}

	public void onEntity(String comment)
	{
	}

	/**
	 * Called by the InfoFileReader for each element; reads the element's attribute entries from
	 * parser.tokens. By keyword, it sets operation fields (info) or appends a new parameter
	 * (input, attr, output) or namespace pair (ns), in document order. Other keywords are ignored.
	 */
	public void onStartElement(String sourceId, String keyword, String value, boolean allowWarnings)
	{
		ParsedTokens tokens = parser.tokens;
		if (keyword.equals("info")) {
			for (int i = 0; i < tokens.entries.size(); i++) {
				ParsedEntry entry = (ParsedEntry) tokens.entries.elementAt(i);
				// Keys are lower-cased and mostly matched by prefix, so "desc" and "description"
				// are treated alike; the first matching branch wins.
				String key = entry.getName().toLowerCase();
				String val = entry.getValue();
				if (key.startsWith("desc")) {
					description = val;
				} else if (key.startsWith("url")) {
					url = val;
				} else if (key.startsWith("title")) {
					title = val;
				} else if (key.startsWith("style")) {
					style = val;
				} else if (key.equals("link")) {
					link = val;
				} else if (key.equalsIgnoreCase("strict")) {
					strict = val.toLowerCase().equals("true");
				} else if (key.equalsIgnoreCase("treatas")) {
					treatAs = val;
				} else if (key.equalsIgnoreCase("keywords")) {
					keywords = val;
				} else if (key.startsWith("prop")) {
					properties = val;
				} else if (key.equals("methods")) {
					methods = val;
				}
			}
		} else if (keyword.equals("input")) {
			OperationParameter param = new OperationParameter();
			for (int i = 0; i < tokens.entries.size(); i++) {
				ParsedEntry entry = (ParsedEntry) tokens.entries.elementAt(i);
				String key = entry.getName().toLowerCase();
				String val = entry.getValue();
				String ns = entry.getType().toLowerCase();
				// Entries typed "other" go whole into otherAttributes before any key is examined,
				// so an "other"-typed "name" does not set the name.
				if (ns.equals("other")) {
					param.otherAttributes.put(key, val);
				} else if (key.startsWith("desc")) {
					param.description = val;
				} else if (key.startsWith("nam")) {
					param.name = val;
				} else if (key.startsWith("req")) {
					param.required = val.toLowerCase().equals("true");
				} else if (key.startsWith("def")) {
					param.defaultValue = val;
				} else if (key.startsWith("type") && ns.equals("xs")) {
					param.dataType = val;
				} else if (key.startsWith("value")) {
					param.values = new Vector(Arrays.asList(Encoding.split(val, ",")));
					for (int k = 0; k < param.values.size(); k++) {
						String t = (String) param.values.elementAt(k);
						param.values.setElementAt(t.trim(), k);
					}
				} else if (key.startsWith("style")) {
					param.style = val;
				} else if (key.equals("source") || key.equals("src")) {
					param.source = val;
					AttributeMeta meta = Enumerations.findMeta(param.source);
					if (meta == null || meta.isVector || meta.isHash)
						param.source = null;
					else
						param.source = meta.name;
				} else if (key.equals("group")) {
					param.group = val;
				} else if (key.startsWith("key")) {
					param.key = val.toLowerCase().equals("true");
				} else if (key.startsWith("prop")) {
					param.properties = val;
				} else if (key.startsWith("other")) {
					param.other = val;
				} else if (key.startsWith("alias")) {
					param.alias = val;
				}
			}
			// Appended even when no name entry was present, leaving the name at
			// OperationParameter's default.
			inputs.addElement(param);
		} else if (keyword.equals("attr")) {
			OperationParameter param = new OperationParameter();
			for (int i = 0; i < tokens.entries.size(); i++) {
				ParsedEntry entry = (ParsedEntry) tokens.entries.elementAt(i);
				String key = entry.getName().toLowerCase();
				String ns = entry.getType().toLowerCase();
				String val = entry.getValue();
				if (ns.equals("other"))
					param.otherAttributes.put(key, val);
				else if (key.startsWith("desc"))
					param.description = val;
				else if (key.startsWith("nam"))
					param.name = val;
				else if (key.startsWith("style"))
					param.style = val;
				else if (key.startsWith("req"))
					param.required = val.toLowerCase().equals("true");
				else if (key.startsWith("type") && ns.equals("xs"))
					param.dataType = val;
				else if (key.startsWith("value")) {
					param.values = new Vector(Arrays.asList(Encoding.split(val, ",")));
					for (int k = 0; k < param.values.size(); k++) {
						String t = (String) param.values.elementAt(k);
						param.values.setElementAt(t.trim(), k);
					}
				} else if (key.startsWith("key"))
					param.key = val.toLowerCase().equals("true");
				else if (key.startsWith("readonly"))
					param.readOnly = val.toLowerCase().equals("true");
				else if (key.startsWith("normalized"))
					param.normalized = val.toLowerCase().equals("true");
				else if (key.startsWith("isnullable"))
					param.nullable = val.toLowerCase().equals("true");
				else if (key.startsWith("prop"))
					param.properties = val;
				else if (key.equalsIgnoreCase("columnsize"))
					param.columnSize = val;
				else if (key.equalsIgnoreCase("decimaldigits") || key.equalsIgnoreCase("numericscale") || key.equalsIgnoreCase("scale"))
					param.scale = val;
				else if (key.startsWith("other"))
					param.other = val;
				else if (key.startsWith("alias"))
					param.alias = val;
				else if (key.startsWith("reference"))
					param.references = val;
			}
			attributes.addElement(param);
		} else if (keyword.equals("ns")) {
			// The prefix comes from keys starting with "pref" and the URI from keys starting with
			// "name".
			XmlNamespaceDecl ns = new XmlNamespaceDecl();
			for (int i = 0; i < tokens.entries.size(); i++) {
				ParsedEntry entry = (ParsedEntry) tokens.entries.elementAt(i);
				String key = entry.getName().toLowerCase();
				String val = entry.getValue();
				if (key.startsWith("pref")) {
					ns.prefix = val;
				} else if (key.startsWith("name")) {
					ns.uri = val;
				}
			}
			ns.setNamespace(ns.prefix, ns.uri);
			// A declaration without a prefix is dropped. One with a prefix but no URI is kept with
			// a null URI, so both lists stay the same length.
			if (ns.prefix != null) {
				namespacePrefixes.addElement(ns.prefix);
				namespaceUris.addElement(ns.uri);
			}
		} else if (keyword.equals("output")) {
			OperationParameter param = new OperationParameter();
			for (int i = 0; i < tokens.entries.size(); i++) {
				ParsedEntry entry = (ParsedEntry) tokens.entries.elementAt(i);
				String key = entry.getName().toLowerCase();
				String ns = entry.getType().toLowerCase();
				String val = entry.getValue();
				if (ns.equals("other")) {
					param.otherAttributes.put(key, val);
				} else if (key.startsWith("desc")) {
					param.description = val;
				} else if (key.equals("name")) {
					param.name = val;
				} else if (key.startsWith("type") && ns.equals("xs")) {
					param.dataType = val;
				} else if (key.equals("group")) {
					param.group = val;
				} else if (key.equalsIgnoreCase("columnsize")) {
					param.columnSize = val;
				} else if (key.startsWith("other")) {
					param.other = val;
				} else if (key.startsWith("alias")) {
					param.alias = val;
				}
			}
			outputs.addElement(param);
		}
	}

	public void onText(String s)
	{
	}

	public void onLog(int eventType, String s)
	{
	}

	public void onDirective(String keyName, String[] a)
	{
	}

	public void onComment(String s)
	{
	}

	public void onCData(String str)
	{
	}

	public void onWhitespace(String str)
	{
	}

	public void onNamespace(String string1, String string2)
	{
	}

	public void onEndElement(String sourceId, String s, String s1, boolean b)
	{
	}

	public void onAttribute(String key, String val)
	{
		return;
	}

	/**
	 * Formats one parameter for the usage page. For name "q", description "Query", values [a, b]
	 * and default "a" it yields the lines " q : Query", "  :  Allowed Values : a, b" and "  :
	 * Default : a".
	 */
	private String formatParameter(OperationParameter param)
	{
		String retVal = "";
		retVal += ("" + " " + formatLabel(param.name) + param.description) + "\n";
		if (param.values != null && param.values.size() > 0) {
			retVal += " " + formatLabel("") + " Allowed Values : ";
			for (int i = 0; i < param.values.size(); i++) {
				if (i != 0)
					retVal += ", ";
				retVal += (String) param.values.elementAt(i);
			}
			retVal += "\n";
		}
		if (param.defaultValue != null) {
			retVal += " " + formatLabel("") + " Default : " + param.defaultValue + "\n";
		}
		return retVal;
	}

	private String formatLabel(String label)
	{
		return label + " : ";
	}

	/**
	 * Empty until prepareOutputs has run for an operation with at least one prefix.
	 */
	public String getDefaultPrefix()
	{
		return defaultPrefix;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Returns the internal vector itself, so changes made by a caller alter this operation's
	 * inputs.
	 */
	public Vector getInputs()
	{
		return inputs;
	}

	public Vector getNamespaceUris()
	{
		return namespaceUris;
	}

	public Vector getOutputs()
	{
		return outputs;
	}

	public Vector getNamespacePrefixes()
	{
		return namespacePrefixes;
	}

	/**
	 * Space-separated list of non-empty input sources, each with a leading space, such as " a b";
	 * an empty string when no input has one.
	 */
	public String getSourceNames()
	{
		String retval = "";
		for (int i = 0; i < inputs.size(); i++) {
			OperationParameter op = (OperationParameter) getInputs().get(i);
			String name = op.source;
			if (name != null && !name.equals(""))
				retval += " " + name;
		}
		return retval;
	}

	/**
	 * Builds the item for a data-table request from the data attributes. Each attribute name, with
	 * spaces removed, must map to a known attribute meta, or a DataException is thrown. List and
	 * scalar values are checked against allowed values, and scalar values are looked up in posted
	 * data, path keys and then the request row. Inputs are then applied with no resolver name, and
	 * the current item gets its title, description and link.
	 */
	public RsbItem validateAndBuildItem(RsbItem row, Connection3 context) throws DataException
	{
		RsbItem metaRow = context.getCurrentItem();
		RsbItem postItem = context.getOrCreateItem("_postdata");
		postItem.setReadOnly(true);
		RsbItem keyItem = new RsbItem("pathinfo_item");
		// matchesPath checks the current item's odata:path against keyItem; a match switches the
		// output to entry format.
		if (Enumerations.matchesPath(metaRow.getFirstValue("odata:path", false), keyItem)) {
			Enumerations.applySetting("FormatAsEntry", context.settings);
		}
		boolean isJson = false;
		// The posted body is looked for under odata, then atom, then json; only the json form is
		// parsed as JSON.
		String postData = metaRow.getFirstValue("odata:postdata", false);
		if (postData == null)
			postData = metaRow.getFirstValue("atom:postdata", false);
		if (postData == null) {
			postData = metaRow.getFirstValue("json:postdata", false);
			isJson = (postData != null);
		}
		if (postData != null) {
			StringListUtil.fillRow(context, postItem, postData, isJson);
			Enumerations.applySetting("FormatAsEntry", context.settings);
		}
		RsbItem fromItem = new RsbItem("info_item");
		Vector keyAttrs = new Vector();
		// Key attribute names are collected in meta-name form for the single-key fallback after
		// the loop.
		for (int i = 0; i < attributes.size(); i++) {
			OperationParameter op1 = (OperationParameter) attributes.elementAt(i);
			AttributeMeta rsb = Enumerations.findMeta(op1.name.replace(" ", ""));
			if (rsb == null)
				throw new DataException("rsb:info_check", "Info could not be processed. An invalid attribute name '" + op1.name + "' was used.");
			if (op1.key == true)
				keyAttrs.add(rsb.name);
			// List attributes copy every row value under the meta key; hash attributes are
			// rejected here with a DataException.
			if (rsb.isVector || rsb.isHash) {
				if (!rsb.isVector)
					throw new DataException("rsb:info_check", "Info could not be processed. An invalid attribute name '" + op1.name + "' was used.");
				Vector vattrs = row.lookup(rsb.key, true);
				if (vattrs != null) {
					for (int k = 0; k < vattrs.size(); k++) {
						String value = (String) vattrs.get(k);
						if (op1.values != null && op1.values.size() > 0) {
							int use = 0;
							String avalues = "";
							// The loop ends with use equal to the list size only when nothing
							// matched: values [a, b] with input "c" run use to 2 and throw,
							// listing "a, b".
							for (use = 0; use < op1.values.size(); use++) {
								if (use != 0)
									avalues += ", ";
								avalues += (String) op1.values.elementAt(use);
								if (value.equals((String) op1.values.elementAt(use)))
									break;
							}
							if (use == op1.values.size())
								throw new DataException("rsb:info_check", "The operation " + getDisplayName()
										+ " expects one of the following as a value for the attribute '" + op1.name + "'. The eligible values are: "
										+ avalues);
						}
					}
				}
				fromItem.putAttrValues(rsb.key, vattrs);
			} else {
				// Scalar values are taken in this order: posted data by name, posted data by key,
				// the path key for key attributes, then the row by name and then the row by key.
				// The first non-null value wins.
				String value = postItem.getFirstValue(rsb.name, false);
				if (value == null)
					value = postItem.getFirstValue(rsb.key, false);
				if (value == null && op1.key == true)
					value = keyItem.getAttrValue(rsb.name);
				// The row may hold at most one value; this is checked even when the value already
				// came from posted data.
				if (row.countAttr(rsb.name, true) > 1)
					throw new DataException("rsb:info_check", "The data table " + getDisplayName() + " expects a single value for the attribute '"
							+ op1.name + "'. More than one value was provided.");
				if (value == null)
					value = row.getAttrValue(rsb.name);
				if (value == null)
					value = row.getAttrValue(rsb.key);
				if (value != null && op1.values != null && op1.values.size() > 0) {
					int use = 0;
					String avalues = "";
					for (use = 0; use < op1.values.size(); use++) {
						if (use != 0)
							avalues += ", ";
						avalues += (String) op1.values.elementAt(use);
						if (value.equals((String) op1.values.elementAt(use)))
							break;
					}
					if (use == op1.values.size())
						throw new DataException("rsb:info_check", "The data table " + getDisplayName()
								+ " expects one of the following as a value for the attribute '" + op1.name + "'. The eligible values are: " + avalues);
				}
				fromItem.putAttr(rsb.name, value);
			}
		}
		// With exactly one key attribute and no value found, the path item's "_defaultVALUE" is
		// used for it.
		if (keyAttrs.size() == 1 && fromItem.getAttrValue((String) keyAttrs.elementAt(0)) == null) {
			String value = keyItem.getFirstValue("_defaultVALUE", false);
			fromItem.putAttr((String) keyAttrs.elementAt(0), value);
		}
		// A null fieldName means sources are resolved only through the "_global" route.
		applyInputs(fromItem, row, null);
		metaRow.putAttr("_opname", getDisplayName());
		if (title.length() > 0)
			metaRow.setAttrChecked("rss:title", title);
		else
			metaRow.setAttrChecked("rss:title", getDisplayName());
		metaRow.setAttrChecked("rss:description", description);
		// An existing rss:link is kept; otherwise the configured link is used, or the service URL
		// with "?@html".
		if (metaRow.countAttr("rss:link", true) == 0) {
			if (link.length() > 0)
				metaRow.setAttrChecked("rss:link", link);
			else {
				String source = Enumerations.getServiceUrl() + "?" + "@html";
				if (source.length() > 0)
					metaRow.setAttrChecked("rss:link", source);
			}
		}
		return fromItem;
	}

	/**
	 * Copies every declared input from metaRow into item, with rules per meta kind. List inputs
	 * copy all values under the meta key. Hash inputs copy every attribute that findAll matches
	 * for the input name. Scalar inputs take at most one supplied value, then a resolved source,
	 * then the default. An unknown name, a missing required input, a disallowed value or a
	 * repeated scalar throws a DataException at the first failing input.
	 */
	private void applyInputs(RsbItem item, RsbItem metaRow, String fieldName) throws DataException
	{
		for (int i = 0; i < inputs.size(); i++) {
			OperationParameter op = (OperationParameter) inputs.elementAt(i);
			// Spaces are stripped before the lookup, so "first name" is looked up as "firstname".
			AttributeMeta rsb = Enumerations.findMeta(op.name.replace(" ", ""));
			if (rsb == null)
				throw DataException.newException("rsb:info_check", "The inputs could not be processed. An invalid attribute name '{0}' was used.",
						new Object[] { op.name });
			if (rsb.isVector || rsb.isHash) {
				if (rsb.isVector) {
					Vector vattrs = metaRow.lookup(rsb.key, true);
					if (op.required == true && (vattrs == null || vattrs.size() == 0))
						throw DataException.newException("rsb:info_check", "The attribute {0} is required by {1}.", new Object[] { op.name,
								getDisplayName() });
					if (vattrs != null)
						for (int k = 0; k < vattrs.size(); k++) {
							String value = (String) vattrs.get(k);
							if (op.values != null && op.values.size() > 0) {
								int use = 0;
								String avalues = "";
								for (use = 0; use < op.values.size(); use++) {
									if (use != 0)
										avalues += ", ";
									avalues += (String) op.values.elementAt(use);
									if (value.equals((String) op.values.elementAt(use)))
										break;
								}
								if (use == op.values.size())
									throw DataException.newException("rsb:info_check", "The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.",
											new Object[] { getDisplayName(), op.name, avalues });
							}
						}
					item.putAttrValues(rsb.key, vattrs);
				} else {
					// For a hash input the input name serves as the findAll pattern, and each
					// matched attribute is copied under its own name.
					Vector anames = metaRow.findAll(op.name);
					if (op.required == true && anames.size() == 0)
						throw DataException.newException("rsb:info_check", "At least one attribute matching {0} is required to call the operation {1}.",
								new Object[] { op.name, getDisplayName() });
					for (int k = 0; k < anames.size(); k++) {
						String aname = (String) anames.elementAt(k);
						Vector vattrs = metaRow.lookup(aname, true);
						if (vattrs != null) {
							for (int j = 0; j < vattrs.size(); j++) {
								String value = (String) vattrs.get(j);
								if (op.values != null && op.values.size() > 0) {
									int use = 0;
									String avalues = "";
									for (use = 0; use < op.values.size(); use++) {
										// This message lists the allowed values one per line
										// instead of comma-separated.
										avalues += (String) op.values.elementAt(use) + "\n";
										if (value.equals((String) op.values.elementAt(use)))
											break;
									}
									if (use == op.values.size())
										throw DataException.newException("rsb:info_check", "The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.",
												new Object[] { getDisplayName(), op.name, avalues });
								}
							}
						}
						item.putAttrValues(aname, vattrs);
					}
				}
			} else {
				// The supplied count decides the path: 0 falls through to source and default, 1 is
				// validated and copied, and more than 1 throws.
				int matchValue = metaRow.countAttr(rsb.key, true);
				boolean foundAtt = false;
				if (matchValue <= 0)
					foundAtt = false;
				else if (matchValue == 1) {
					foundAtt = true;
					String value = metaRow.getAttrValue(rsb.key);
					if (op.values != null && op.values.size() > 0) {
						int use = 0;
						String avalues = "";
						for (use = 0; use < op.values.size(); use++) {
							if (use != 0)
								avalues += ", ";
							avalues += (String) op.values.elementAt(use);
							if (value.equals((String) op.values.elementAt(use)))
								break;
						}
						if (use == op.values.size())
							throw DataException.newException("rsb:info_check", "The operation {0} expects one of the following as a value for the attribute {1}'. The eligible values are: {2}.",
									new Object[] { getDisplayName(), op.name, avalues });
					}
					item.putAttr(rsb.key, metaRow.getAttrValue(rsb.key));
				} else if (matchValue > 1)
					throw DataException.newException("rsb:info_check", "The operation {0} expects a single value for the attribute {1}. More than one value was provided.",
							new Object[] { getDisplayName(), op.name });
				// Source resolution runs only when no value was supplied. It tries a ValueResolver
				// for fieldName when one is given, then GlobalResolver for source names ending in
				// "_global".
				if (foundAtt == false && !StringUtil.isEmpty(op.source)) {
					String sourceValue = null;
					if (sourceValue == null && fieldName != null) {
						sourceValue = new ValueResolver(fieldName).resolve(op.source);
					}
					if (sourceValue == null && op.source.endsWith("_global")) {
						sourceValue = new GlobalResolver().resolve(op.source);
					}
					if (sourceValue != null) {
						item.putAttr(rsb.key, sourceValue);
						foundAtt = true;
					}
				}
				// The default applies last: an input with default "10" and no supplied or resolved
				// value gets "10", which also satisfies a required input.
				if (foundAtt == false && op.defaultValue != null) {
					item.putAttr(rsb.key, op.defaultValue);
					foundAtt = true;
				}
				if (op.required == true && foundAtt == false)
					throw DataException.newException("rsb:info_check", "The attribute {0} is required by {1}.", new Object[] { op.name, getDisplayName() });
			}
		}
	}

	/**
	 * Prepares a regular operation call. It applies inputs from dataItem using the configured
	 * resolver name and sets title, description, link and treatas on the current item. It also
	 * declares the namespace prefixes on the parameter row and returns the filled input item.
	 */
	public RsbItem prepareOutputs(RsbItem dataItem, Connection3 context) throws DataException
	{
		RsbItem metaRow = context.getParameterRow();
		RsbItem fromRow = context.getCurrentItem();
		String fieldName = context.settings.resolverName;
		RsbItem fromItem = new RsbItem("info_item");
		applyInputs(fromItem, dataItem, fieldName);
		fromRow.putAttr("_opname", getDisplayName());
		if (title.length() > 0)
			fromRow.setAttrChecked("rss:title", title);
		else
			fromRow.setAttrChecked("rss:title", getDisplayName());
		fromRow.setAttrChecked("rss:description", description);
		if (fromRow.countAttr("rss:link", true) == 0) {
			if (link.length() > 0)
				fromRow.setAttrChecked("rss:link", link);
			else {
				String source = Enumerations.getServiceUrl() + "?" + "@html";
				if (source.length() > 0)
					fromRow.setAttrChecked("rss:link", source);
			}
		}
		if (fromRow.countAttr("rss:treatas", true) == 0 && treatAs != null) {
			fromRow.setAttrChecked("rss:treatas", treatAs);
		}
		new XmlNamespaceDecl();
		// walk backwards so the first prefix is declared last and becomes the default
		for (int i = namespacePrefixes.size() - 1; i >= 0; i--) {
			String prefix = (String) namespacePrefixes.elementAt(i);
			metaRow.addNamespace(prefix, (String) namespaceUris.elementAt(i));
			// The first prefix's URI is also declared under the empty prefix and recorded in
			// defaultPrefix. With prefixes [a, b], b and then a are declared, "" maps to a's URI,
			// and getDefaultPrefix returns "a".
			if (i == 0) {
				metaRow.addNamespace("", (String) namespaceUris.elementAt(i));
				defaultPrefix = prefix;
			}
		}
		return fromItem;
	}

	/**
	 * Writes the metadata as flat info:* attributes in the layout the RsbItem constructor reads:
	 * parallel value lists where entry i of each list belongs to the i-th parameter. For a data
	 * table only the attribute lists are written, so prefixes, inputs and outputs are not carried
	 * over.
	 */
	public void fillItem(RsbItem item)
	{
		item.putAttr("info:operation", operationName);
		item.putAttr("info:operation@title", title);
		item.putAttr("info:operation@description", description);
		item.putAttr("info:operation@methods", methods);
		if (attributes.size() == 0) {
			Vector prefixes = new Vector();
			Vector namespaces = new Vector();
			for (int i = 0; i < namespacePrefixes.size(); i++) {
				String prefix = (String) namespacePrefixes.elementAt(i);
				String uri = (String) namespaceUris.elementAt(i);
				prefixes.add(prefix);
				namespaces.add(uri);
			}
			item.putAttrValues("info:prefix", prefixes);
			item.putAttrValues("info:prefix@ns", namespaces);
			Vector inputNames = new Vector();
			Vector inputDescriptions = new Vector();
			Vector inputDefaults = new Vector();
			Vector inputSources = new Vector();
			Vector inputStyles = new Vector();
			Vector inputGroups = new Vector();
			Vector inputDatatypes = new Vector();
			Vector inputOthers = new Vector();
			Vector inputAliases = new Vector();
			Vector inputKeys = new Vector();
			Vector inputNullDefaults = new Vector();
			Vector inputValues = new Vector();
			Vector inputRequired = new Vector();
			for (int i = 0; i < inputs.size(); i++) {
				OperationParameter op1 = (OperationParameter) inputs.elementAt(i);
				inputNames.add(op1.name);
				inputDescriptions.add(op1.description);
				// A null default is written as an empty default plus nulldefault "true", which
				// lets parseSection restore null rather than an empty string.
				if (op1.defaultValue == null) {
					inputDefaults.add("");
					inputNullDefaults.add("true");
				} else {
					inputDefaults.add(op1.defaultValue);
					inputNullDefaults.add("false");
				}
				inputSources.add(op1.source);
				inputStyles.add(op1.style);
				inputGroups.add(op1.group);
				inputDatatypes.add(op1.dataType);
				inputOthers.add(op1.other);
				inputAliases.add(op1.alias);
				inputKeys.add((op1.key) ? "true" : "false");
				String avalues = "";
				// Allowed values are joined with bare commas, which parseSection splits and trims
				// again.
				if (op1.values != null && op1.values.size() > 0) {
					for (int k = 0; k < op1.values.size(); k++) {
						if (k != 0)
							avalues += ",";
						avalues += (String) op1.values.elementAt(k);
					}
				}
				inputValues.add(avalues);
				inputRequired.add("" + op1.required);
			}
			item.putAttrValues("info:input", inputNames);
			item.putAttrValues("info:input@description", inputDescriptions);
			item.putAttrValues("info:input@default", inputDefaults);
			item.putAttrValues("info:input@nulldefault", inputNullDefaults);
			item.putAttrValues("info:input@source", inputSources);
			item.putAttrValues("info:input@style", inputStyles);
			item.putAttrValues("info:input@group", inputGroups);
			item.putAttrValues("info:input@datatype", inputDatatypes);
			item.putAttrValues("info:input@other", inputOthers);
			item.putAttrValues("info:input@alias", inputAliases);
			item.putAttrValues("info:input@key", inputKeys);
			item.putAttrValues("info:input@required", inputRequired);
			item.putAttrValues("info:input@value", inputValues);
			Vector outputNames = new Vector();
			Vector outputDatatypes = new Vector();
			Vector outputDescriptions = new Vector();
			Vector outputOthers = new Vector();
			Vector outputAliases = new Vector();
			for (int i = 0; i < outputs.size(); i++) {
				OperationParameter op1 = (OperationParameter) outputs.elementAt(i);
				outputNames.add(op1.name);
				outputDescriptions.add(op1.description);
				outputDatatypes.add(op1.dataType);
				outputOthers.add(op1.other);
				outputAliases.add(op1.alias);
			}
			item.putAttrValues("info:output", outputNames);
			item.putAttrValues("info:output@description", outputDescriptions);
			item.putAttrValues("info:output@datatype", outputDatatypes);
			item.putAttrValues("info:output@other", outputOthers);
			item.putAttrValues("info:output@alias", outputAliases);
		} else {
			Vector attrNames = new Vector();
			Vector attrDescriptions = new Vector();
			Vector attrStyles = new Vector();
			Vector attrDatatypes = new Vector();
			Vector attrOthers = new Vector();
			Vector attrAliases = new Vector();
			Vector attrKeys = new Vector();
			Vector attrValues = new Vector();
			Vector attrReadonly = new Vector();
			for (int i = 0; i < attributes.size(); i++) {
				OperationParameter op1 = (OperationParameter) attributes.elementAt(i);
				attrNames.add(op1.name);
				attrDescriptions.add(op1.description);
				attrStyles.add(op1.style);
				attrDatatypes.add(op1.dataType);
				attrOthers.add(op1.other);
				attrAliases.add(op1.alias);
				attrKeys.add((op1.key) ? "true" : "false");
				attrReadonly.add((op1.readOnly) ? "true" : "false");
				String avalues = "";
				if (op1.values != null && op1.values.size() > 0) {
					for (int k = 0; k < op1.values.size(); k++) {
						if (k != 0)
							avalues += ",";
						avalues += (String) op1.values.elementAt(k);
					}
				}
				attrValues.add(avalues);
			}
			item.putAttrValues("info:attr", attrNames);
			item.putAttrValues("info:attr@description", attrDescriptions);
			item.putAttrValues("info:attr@style", attrStyles);
			item.putAttrValues("info:attr@datatype", attrDatatypes);
			item.putAttrValues("info:attr@other", attrOthers);
			item.putAttrValues("info:attr@alias", attrAliases);
			item.putAttrValues("info:attr@key", attrKeys);
			item.putAttrValues("info:attr@readonly", attrReadonly);
			item.putAttrValues("info:attr@value", attrValues);
		}
	}

	/**
	 * Serialises the metadata as info markup using the element and attribute names onStartElement
	 * recognises, so parseString can read the text back. Optional attributes are written only when
	 * non-empty.
	 */
	public String toInfoXml()
	{
		String info = "";
		info = "<info xmlns:rsb=\"http://www.servicehub.example/ns?RsbOps/v2/\" " + "xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" ";
		info += "title=\"" + title + "\"";
		info += " methods=\"" + methods + "\"";
		info += " description=\"" + getDescription() + "\">\n";
		if (attributes.size() == 0) {
			for (int i = 0; i < namespacePrefixes.size(); i++) {
				String prefix = (String) namespacePrefixes.elementAt(i);
				String uri = (String) namespaceUris.elementAt(i);
				info += "<ns prefix=\"" + prefix + "\" name=\"" + uri + "\"/>\n";
			}
			for (int i = 0; i < inputs.size(); i++) {
				OperationParameter op = (OperationParameter) inputs.elementAt(i);
				info += "<input name=\"" + op.name + "\" ";
				info += "description=\"" + StringListUtil.escapeXml(op.description) + "\" ";
				if (!StringUtil.isEmpty(op.defaultValue))
					info += "default=\"" + StringListUtil.escapeXml(op.defaultValue) + "\" ";
				if (!StringUtil.isEmpty(op.source))
					info += "source=\"" + op.source + "\" ";
				if (!StringUtil.isEmpty(op.style))
					info += "style=\"" + op.style + "\" ";
				if (!StringUtil.isEmpty(op.group))
					info += "group=\"" + op.group + "\" ";
				if (!StringUtil.isEmpty(op.dataType))
					info += "xs:type=\"" + op.dataType + "\" ";
				if (!StringUtil.isEmpty(op.other))
					info += "other=\"" + op.other + "\" ";
				if (!StringUtil.isEmpty(op.alias))
					info += "alias=\"" + op.alias + "\" ";
				if (op.key)
					info += "key=\"true\" ";
				if (op.values != null && op.values.size() > 0) {
					info += "values=\"";
					for (int k = 0; k < op.values.size(); k++) {
						if (k != 0)
							info += ",";
						info += (String) op.values.elementAt(k);
					}
					info += "\" ";
				}
				// Written capitalised; onStartElement lower-cases before comparing, so it reads
				// back as true.
				String req = (op.required) ? "True" : "False";
				info += "required=\"" + req + "\" ";
				info += "/>\n";
			}
			for (int i = 0; i < outputs.size(); i++) {
				OperationParameter op = (OperationParameter) outputs.elementAt(i);
				info += "<output name=\"" + op.name + "\" ";
				if (!StringUtil.isEmpty(op.dataType))
					info += "xs:type=\"" + op.dataType + "\" ";
				if (!StringUtil.isEmpty(op.other))
					info += "other=\"" + op.other + "\" ";
				if (!StringUtil.isEmpty(op.alias))
					info += "alias=\"" + op.alias + "\" ";
				info += "description=\"" + op.description + "\"/>\n";
			}
		} else {
			for (int i = 0; i < attributes.size(); i++) {
				OperationParameter op = (OperationParameter) attributes.elementAt(i);
				info += "<attr name=\"" + StringListUtil.escapeXml(op.name) + "\" ";
				info += "description=\"" + StringListUtil.escapeXml(op.description) + "\" ";
				if (!StringUtil.isEmpty(op.style))
					info += "style=\"" + op.style + "\" ";
				if (!StringUtil.isEmpty(op.dataType))
					info += "xs:type=\"" + op.dataType + "\" ";
				if (!StringUtil.isEmpty(op.columnSize))
					info += "columnsize=\"" + op.columnSize + "\" ";
				if (!StringUtil.isEmpty(op.other))
					info += "other=\"" + op.other + "\" ";
				if (!StringUtil.isEmpty(op.alias))
					info += "alias=\"" + op.alias + "\" ";
				if (op.key)
					info += "key=\"true\" ";
				if (op.values != null && op.values.size() > 0) {
					info += "values=\"";
					for (int k = 0; k < op.values.size(); k++) {
						if (k != 0)
							info += ",";
						info += StringListUtil.escapeXml((String) op.values.elementAt(k));
					}
					info += "\" ";
				}
				info += "/>\n";
			}
		}
		info += "</info>";
		return info;
	}

	/**
	 * Takes effect on the next writeInfoResponse call.
	 */
	public void setInfoType(int infoType)
	{
		this.infoType = infoType;
	}

	/**
	 * Takes a wildcard pattern that writeInfoResponse matches case-insensitively against names.
	 */
	public void setFilter(String filter)
	{
		this.filter = filter;
	}

	/**
	 * A null or empty argument leaves the current methods unchanged.
	 */
	public void setMethods(String methods)
	{
		if (methods != null && !methods.equals(""))
			this.methods = methods;
	}
}
