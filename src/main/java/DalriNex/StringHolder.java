/*
 * Holds a single string, empty when built without one, exposes it read-only, and leaves cloning to
 * CloneableBase.
 */
package DalriNex;

public class StringHolder extends CloneableBase
{       
    private String text;
    
    public StringHolder(String tx)
    {
        text = tx;            
    }

    public StringHolder()
    {
    	text = "";
    }

    public String getText()
    {
        return text;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
