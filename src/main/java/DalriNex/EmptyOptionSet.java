/*
 * A class with no fields or methods of its own.
 */
package DalriNex;

class EmptyOptionSet {
}
