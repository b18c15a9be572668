/*
 * Pair subclass constructed from a name and a value.
 */
package DalriNex;

public class NamedPair extends Pair {
	public NamedPair(Object name, Object value) {
		super(name, value);
	}
}
