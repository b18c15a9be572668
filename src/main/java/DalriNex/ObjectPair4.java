/*
 * Pair of two objects, built only through the Pair constructor.
 */
package DalriNex;

public class ObjectPair4 extends Pair {
  public ObjectPair4(Object a, Object b) {
    super(a, b);
  }
}
