package DalriNex;

public class ObjectPair4 extends Tuple2 {
  public ObjectPair4(Object a, Object b) {
    super(a, b);
  }
}
