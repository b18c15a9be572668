package DalriNex;

/** Makes a script from its text (the built-in system scripts of DriverConfig.SYSTEM_TABLES). */
class ScriptLoader
{
	static Object load(String content) throws DataException
	{
		return content == null ? null : new ScriptRunner(null).load(null, "system.rsd", content, null, null);
	}
}
