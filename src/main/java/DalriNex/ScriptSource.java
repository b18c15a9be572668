package DalriNex;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The scripts that ship inside the program for a schema: the class-path resources under /schemas/<schema>/, listed
 * in its file index.txt (one script name a line). A schema with no index has none.
 */
class ScriptSource
{
	private final String folder;
	private final List<String> names = new ArrayList<String>();

	private ScriptSource(String folder)
	{
		this.folder = "/schemas/" + folder + "/";
		String index = read("index.txt");
		if (index != null)
			for (String line : index.split("\\r?\\n"))
				if (line.trim().length() > 0) names.add(line.trim());
	}

	static ScriptSource forSchema(String schema)
	{
		return new ScriptSource(schema);
	}

	private String read(String name)
	{
		try (InputStream in = ScriptSource.class.getResourceAsStream(folder + name))
		{
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (java.io.IOException ex)
		{
			return null;
		}
	}

	public boolean contains(String name)
	{
		for (String n : names) if (n.equalsIgnoreCase(name)) return true;
		return false;
	}

	public String getContent(String name)
	{
		return contains(name) ? read(name) : null;
	}

	public String[] getScriptNames()
	{
		return names.toArray(new String[names.size()]);
	}
}
