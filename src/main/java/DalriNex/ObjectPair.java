package DalriNex;

public class ObjectPair extends KeyValuePair {

    public ObjectPair(Object key,Object value) {
        super(key, value);
    }
}
