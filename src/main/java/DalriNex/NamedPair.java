package DalriNex;

public class NamedPair extends Tuple {
	public NamedPair(Object name, Object value) {
		super(name, value);
	}
}
