package DalriNex;

/**
 * Static string helpers.
 */
final class StringUtil
{
	private StringUtil() {}

	static boolean isEmpty(String text)
	{
		return text == null || text.length() == 0;
	}

	static boolean isDefined(String text)
	{
		return !isEmpty(text);
	}

	static String orDefault(String text, String defaultValue)
	{
		return isEmpty(text) ? defaultValue : text;
	}

	static boolean parseBool(String text, boolean defaultValue)
	{
		if (isEmpty(text)) return defaultValue;
		text = text.trim().toLowerCase();
		if (text.equals("true") || text.equals("yes") || text.equals("1") || text.equals("on")) return true;
		if (text.equals("false") || text.equals("no") || text.equals("0") || text.equals("off")) return false;
		return defaultValue;
	}

	static int parseInt(String text, int defaultValue)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	/** The extension of a file name with its dot (".rsd"), or "". */
	static String getExtension(String fileName)
	{
		int pos = fileName == null ? -1 : fileName.lastIndexOf('.');
		return pos < 0 || fileName.indexOf('/', pos) >= 0 ? "" : fileName.substring(pos);
	}

	/** A file name without its folder and extension. */
	static String baseName(String fileName)
	{
		String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
		int pos = name.lastIndexOf('.');
		return pos <= 0 ? name : name.substring(0, pos);
	}

	/** The parts of text between separators; with removeEmpty, empty parts are left out. */
	static String[] splitChar(String text, boolean removeEmpty, char separator)
	{
		return Encoding.split(text, String.valueOf(separator), false, !removeEmpty);
	}

	/** The UTF-8 bytes of a text. */
	static byte[] toBytes(String text)
	{
		return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	static double toDouble(String text, double defaultValue)
	{
		double[] value = { defaultValue };
		MathHelper.tryParse(text, value);
		return value[0];
	}

	/** A number as text, without a trailing ".0" or an exponent. */
	static String formatNumber(double value)
	{
		if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
		return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	/** The text with its HTML character references (&amp; &lt; &#65; &#x41; ...) decoded. */
	static String decodeHtml(String text)
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String ref = m.group(1);
			int c = ref.startsWith("#x") || ref.startsWith("#X") ? Integer.parseInt(ref.substring(2), 16)
				: ref.startsWith("#") ? Integer.parseInt(ref.substring(1)) : "&<>\"'\u00a0".charAt(java.util.Arrays.asList("amp", "lt", "gt", "quot", "apos", "nbsp").indexOf(ref));
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(new String(Character.toChars(c))));
		}
		return m.appendTail(sb).toString();
	}

	/** The folder of a path, or "" when it has none. */
	static String getDirectoryName(String path)
	{
		String parent = new java.io.File(path).getParent();
		return parent == null ? "" : parent;
	}

	/** The date of text in format (any known format when empty), or defaultValue when text is empty. */
	static DateUtil parseDate(String text, DateUtil defaultValue, String format)
	{
		return isEmpty(text) ? defaultValue : DateUtil.parse(text, format);
	}

	/** The text of a file, UTF-8. */
	static String readFile(String path) throws DataException
	{
		try
		{
			return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), java.nio.charset.StandardCharsets.UTF_8);
		}
		catch (java.io.IOException ex)
		{
			throw new DataException("IOException", "Cannot read the file " + path + ": " + ExtensionException.describe(ex));
		}
	}

	/** The bytes as text for a log, with each control byte but CR, LF and tab shown as '.'. */
	static String toPrintable(byte[] data)
	{
		StringBuilder sb = new StringBuilder(data.length);
		for (byte b : data)
			sb.append(b >= 32 || b == '\r' || b == '\n' || b == '\t' || b < 0 ? (char)(b & 0xff) : '.');
		return sb.toString();
	}

	/** The text form-url-encoded in UTF-8. */
	static String urlEncode(String text)
	{
		return java.net.URLEncoder.encode(text, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Whether an HTTP error event leaves the last status alone (system property DalriNex.keepStatusOnError). */
	static boolean keepStatusOnError()
	{
		return Boolean.getBoolean("DalriNex.keepStatusOnError");
	}

	/** The message with {0}, {1}... replaced by args. */
	static String format(String message, Object... args)
	{
		return ErrorFactory.format(message, args);
	}

	/** A name in brackets, a ] in it doubled: [name]. */
	static String quote(String name)
	{
		return "[" + name.replace("]", "]]") + "]";
	}

	/** A column name without the quotes or brackets around it. */
	static String normalizeName(String name)
	{
		return name != null && name.length() > 1 && "[`\"".indexOf(name.charAt(0)) >= 0 ? name.substring(1, name.length() - 1) : name;
	}

	/** A text without white space at its ends, and each run of white space inside it made one space. */
	static String normalize(String text)
	{
		return text == null ? null : text.trim().replaceAll("\\s+", " ");
	}

	static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** A connection string as it may be logged: the values of passwords hidden. */
	static String toLogString(String connectionString)
	{
		return connectionString == null ? "" : connectionString.replaceAll("(?i)(password|pwd)=[^;]*", "$1=*****");
	}

	/** The path of name inside folder (name alone where folder is empty). */
	static String combine(String folder, String name)
	{
		if (isEmpty(folder)) return name;
		if (isEmpty(name)) return folder;
		return new java.io.File(folder, name).getPath();
	}

	static boolean exists(String path)
	{
		return !isEmpty(path) && new java.io.File(path).exists();
	}

	static boolean isDirectory(String path)
	{
		return !isEmpty(path) && new java.io.File(path).isDirectory();
	}

	/** The path itself where it is no file (a folder, or a path that does not exist), else the folder of the file it names. */
	static String getDirectory(String path)
	{
		if (isEmpty(path) || !new java.io.File(path).isFile()) return path;
		return getDirectoryName(path);
	}

	/** The paths of the files in folder whose names match the mask (* and ?). */
	static String[] listFiles(String folder, String mask)
	{
		java.io.File[] files = new java.io.File(folder).listFiles();
		java.util.List<String> result = new java.util.ArrayList<String>();
		String regex = mask.replace(".", "\\.").replace("*", ".*").replace("?", ".");
		if (files != null)
			for (java.io.File f : files)
				if (f.isFile() && f.getName().toLowerCase().matches(regex.toLowerCase())) result.add(f.getPath());
		return result.toArray(new String[result.size()]);
	}

	/** Whether the text is a statement the SQL parser reads (not empty). */
	static boolean isParsable(String sql)
	{
		return sql != null && sql.trim().length() > 0;
	}

	/** The value of a connection property as it may be logged: passwords, secrets and tokens hidden. */
	static String maskValue(String key, String value)
	{
		String k = key.toLowerCase();
		return k.contains("password") || k.equals("pwd") || k.contains("secret") || k.contains("token") ? "*****" : value;
	}

	/** Makes the culture (a language tag such as en-US) the default locale; empty leaves it. */
	static void setCulture(String culture)
	{
		if (!isEmpty(culture)) java.util.Locale.setDefault(java.util.Locale.forLanguageTag(culture));
	}

	/** The text trimmed of white space; null gives "". */
	static String trimValue(String text)
	{
		return text == null ? "" : text.trim();
	}

	/** The text without one pair of enclosing quotes (' or "). */
	static String stripWrapper(String text)
	{
		if (text.length() >= 2 && (text.charAt(0) == '\'' || text.charAt(0) == '"') && text.charAt(text.length() - 1) == text.charAt(0))
			return text.substring(1, text.length() - 1);
		return text;
	}

	/** Copies the values of an item into a row (each name with its first value); keepExisting keeps the row's own values. */
	static void fillRow(RsbItem from, SchemaRow to, boolean keepExisting) throws DataException
	{
		java.util.Vector names = from.findAll("*");
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String)names.elementAt(i);
			if (!keepExisting || to.get(name) == null) to.setValue(name, from.getAttrValue(name));
		}
	}
}
