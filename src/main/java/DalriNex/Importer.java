package DalriNex;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * The libraries a script imported with rsb:import: lib is a jar (a file of the data folder, loaded child-first)
 * or, where no such file exists, the class path; ns names the class whose public static methods are the formatters
 * [value | prefix:method(args)], each taking the value and its arguments as strings (and first the request, if it
 * declares a RequestContext), and returning the new value.
 */
class Importer
{
	private final Connection3 session;
	private final Hashtable libraries = new Hashtable();

	public Importer(Connection3 session)
	{
		this.session = session;
	}

	public void addImport(String lib, String ns, String prefix) throws DataException
	{
		try
		{
			File jar = new File(lib).isAbsolute() ? new File(lib) : new File(session.getFolder(), lib);
			ClassLoader loader = jar.isFile() ? new JarClassLoader(jar.getPath(), getClass().getClassLoader()) : getClass().getClassLoader();
			if (ns == null) return;
			MethodLookup lookup = new MethodLookup();
			lookup.label = prefix == null ? ns : prefix;
			lookup.targetClass = loader.loadClass(ns);
			libraries.put(lookup.label, lookup);
		}
		catch (Exception ex)
		{
			throw new DataException("rsb:import", "The library " + lib + " could not be imported: " + ExtensionException.describe(ex));
		}
	}

	/** Runs the formatter prefix:name of an imported library on a value. */
	public String call(String prefix, String name, String value, String[] args) throws DataException
	{
		MethodLookup lookup = (MethodLookup)libraries.get(prefix);
		String[] params = new String[args.length + 1];
		params[0] = value;
		System.arraycopy(args, 0, params, 1, args.length);
		Method method = lookup == null ? null : lookup.findMethod(name, params);
		if (method == null) throw new DataException("rsb:import", "The formatter " + prefix + ":" + name + " with " + args.length + " arguments is not imported.");
		Object[] values = params;
		if (method.getParameterTypes().length > params.length)
		{
			values = new Object[params.length + 1];
			values[0] = new RssSession(session);
			System.arraycopy(params, 0, values, 1, params.length);
		}
		try
		{
			return String.valueOf(method.invoke(null, values));
		}
		catch (Exception ex)
		{
			Throwable cause = ex instanceof java.lang.reflect.InvocationTargetException ? ex.getCause() : ex;
			throw new DataException(prefix + ":" + name, ExtensionException.describe(cause));
		}
	}
}
