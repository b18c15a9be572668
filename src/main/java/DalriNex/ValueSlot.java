package DalriNex;

/**
 * Named, sized slot that stores a value with put and returns one with take.
 */
public interface ValueSlot {
  void put(Object value) throws ExtensionException;
  Object take() throws ExtensionException;
  String getName();
  int getSize();
}
