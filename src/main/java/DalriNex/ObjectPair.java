/*
 * A Pair whose constructor only passes key and value on to Pair.
 */
package DalriNex;

public class ObjectPair extends Pair {

    public ObjectPair(Object key,Object value) {
        super(key, value);
    }
}
