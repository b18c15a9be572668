/*
 * Declares an empty public class with no fields or methods.
 */
package DalriNex;

public class ProviderBase {

}
