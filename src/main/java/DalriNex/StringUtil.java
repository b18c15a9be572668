package DalriNex;

/**
 * Static string helpers. Callers name it also FunctionNamer, CommonUtil and StringChecks; those callers use this class.
 */
final class StringUtil
{
	private StringUtil() {}
}
