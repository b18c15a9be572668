package DalriNex;

public interface StreamListener {

  void notifyStatus(int status, String description);

  void notifyLocated(String line, int state, String reply);

  void notifyMessage(int state, String text);

  void notifyCode(int errorCode);

  void notifyWarning(int errorCode, String warning);

  void notifyPair(String name, String value);

  void notifyFlags(String reserved, boolean keysOnly[]);

  void notifyColumn(String cfIdentifier, String cType, String id
      , String reserved, String format, boolean flag);

  void notifyData(byte[] rowKey, String cfIdentifier, String colIdentifier
      , String name, boolean hasNulls[]);

  void notifyText(String content);

  void notifyCount(int itemCount);

  void notifyTable(String cfKey, int colCount, String colKey);

  void notifyBlock(int state, long value, int rowCount, byte[] chunk);
}
