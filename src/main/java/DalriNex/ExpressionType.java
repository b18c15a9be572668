package DalriNex;

public enum ExpressionType {
	/** 
	 * Reference to the physical column 
	 */
	Column, 
	/** 
	 * Constant value, i.e. '1001' 
	 */
	Constant, 
	/** 
	 * Any SQL expression, formula    
	 */
	Formula;

	/**
	 * Returns a copy, so callers cannot change the shared values array.
	 */
	public static final ExpressionType[] valuesArray() {
		return ((ExpressionType[]) values().clone());
	}

	/**
	 * Needs the exact, case-sensitive constant name. Any other name throws
	 * IllegalArgumentException.
	 */
	public static ExpressionType parse(String name) {
		return (ExpressionType) Enum.valueOf(ExpressionType.class, name);
	}
}
