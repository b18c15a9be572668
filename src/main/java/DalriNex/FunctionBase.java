package DalriNex;

/**
 * The base of the function classes. Callers name it also FormatterBase, AttributeFunction, DateAttributeFunction,
 * DescribedFunction, ParameterFunctionBase and SqlFunctionBase; those callers use this class.
 */
abstract class FunctionBase implements Function
{
}
