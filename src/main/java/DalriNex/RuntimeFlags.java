package DalriNex;

/** Settings of the running program: useDefaultStore reads every certificate store through the JDK's KeyStore. */
class RuntimeFlags
{
	static boolean useDefaultStore = false;
}
