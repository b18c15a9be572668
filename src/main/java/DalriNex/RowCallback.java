package DalriNex;

/**
 * Column events carry an index and identifier, and the text, binary and flag events add size and
 * alg; onStatus and onWarning carry only a number and text.
 */
public interface RowCallback
{

    public abstract void onBegin(int columnIndex, String identifier);

    public abstract void onNamedValue(String value, int length, String label);

    public abstract void onEnd(int columnIndex, String identifier);

    public abstract void onError(int columnIndex, String identifier);

    public abstract void onBinary(int columnIndex, String identifier, int size, String alg, String name, byte data[]);

    public abstract void onText(int columnIndex, String identifier, int size, String alg);

    public abstract void onTextEnd(int columnIndex, String identifier, int size, String alg);

    public abstract void onFlags(int columnIndex, String identifier, int size, String alg, boolean flag[]);

    public abstract void onStatus(int i, String s);

    public abstract void onWarning(int j, String s);
}
