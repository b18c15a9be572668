package DalriNex;

public interface ValueSlot {
  void put(Object value) throws ProtocolException2;
  Object take() throws ProtocolException2;
  String getName();
  int getSize();
}
