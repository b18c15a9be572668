/*
 * Pair subclass constructed from a first and a second object.
 */
package DalriNex;

public class ValuePair extends Pair {
	public ValuePair(Object first, Object second) {
		super(first, second);
	}
}
