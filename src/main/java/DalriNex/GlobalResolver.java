package DalriNex;

/** Resolves the value of a global setting by name: a system property of the process, else its environment variable. */
class GlobalResolver
{
	public String resolve(String name)
	{
		String value = System.getProperty(name);
		return value != null ? value : System.getenv(name);
	}
}
