package DalriNex;

/**
 * The base of the function classes.
 */
abstract class FunctionBase implements Function
{
}
