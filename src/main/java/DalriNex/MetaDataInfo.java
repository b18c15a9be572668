/*
 * Holds a name and a ParameterInfo array through plain accessors; the setter stores the array
 * reference and the getter returns that same reference.
 */
package DalriNex;

public class MetaDataInfo
{
    private ParameterInfo[] parameters;
    private String name;
    
    public ParameterInfo[] getParameters() {
        return this.parameters;
    }
    
    public void setParameters(final ParameterInfo[] parameters) {
        this.parameters = parameters;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
}
