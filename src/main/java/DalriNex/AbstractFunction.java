/*
 * Base for named functions that carry a description, an argument-count range and a deterministic
 * flag, and compute a string result through invoke from a row, a registry, argument texts and
 * values.
 */
package DalriNex;

abstract class AbstractFunction {
    public String name;
    public String description;
    public int minArgs;
    public int maxArgs;
    public boolean deterministic;

    protected AbstractFunction(String name) {
        this.name = name;
    }

    protected AbstractFunction(String name, String description, int minArgs, int maxArgs) {
        this(name, description, minArgs, maxArgs, false);
    }

    protected AbstractFunction(String name, String description, int minArgs, int maxArgs, boolean deterministic) {
        this.name = name;
        this.description = description;
        // Counts of zero or less are not stored, so minArgs and maxArgs keep their default 0.
        if(minArgs > 0) {
            this.minArgs = minArgs;
        }

        if(maxArgs > 0) {
            this.maxArgs = maxArgs;
        }

        this.deterministic = deterministic;
    }

    public abstract String invoke(SchemaRow row, FunctionRegistry context, String[] args, String[] values) throws DataException;

    public boolean isAggregate() {
        return false;
    }

    public boolean isVolatile() {
        return false;
    }
}
