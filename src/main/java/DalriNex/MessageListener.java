package DalriNex;

/**
 * Receives output as raw bytes, as plain text, or as text paired with an int.
 */
public interface MessageListener
{

    public abstract void onBytes(byte abyte0[]);

    public abstract void onNotice(String s);

    public abstract void onMessage(int i, String s);

    public abstract void onInfo(String s);

    public abstract void onText(String s);
}
