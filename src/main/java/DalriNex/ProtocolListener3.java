package DalriNex;

/**
 * Callback interface with six notification methods taking codes, text, counters, indexes and named
 * values.
 */
public interface ProtocolListener3
{
  void onNamedValue(String address, int port, String tuple);

  void onCode(int noSuchObject);

  void onCodeText(int noSuchObject, String text);

  void onCounter(int i, long rc, int then);

  void onReset(int index);

  void onWarning(int code, String message);
}
