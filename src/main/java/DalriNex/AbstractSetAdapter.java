/*
 * Marks a ConvertingCollection as a Set; the constructor only forwards its arguments.
 */
package DalriNex;

import java.util.Set;

abstract class AbstractSetAdapter<OUT_T, IN_T> extends ConvertingCollection<OUT_T, IN_T> implements Set<OUT_T> {
    
    public AbstractSetAdapter(Set st, boolean read) {
        super(st, read);
    }
    
}
