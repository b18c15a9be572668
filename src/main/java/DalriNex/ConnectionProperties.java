package DalriNex;

import java.util.StringTokenizer;
import java.util.Vector;

public class ConnectionProperties implements Cloneable {


    private String hostname, username, password, databaseName, serverVersion, charset, attributes, sessionVariables, initSql;
    private int eventType;
    private boolean enabled;
    public Vector _attributeKeys, _attributeValues;


    /**
     * Every string starts empty, never null, and the connection starts enabled with event type 0.
     */
    public ConnectionProperties()
    {
        hostname = "";
        username = "";
        password = "";
        databaseName = "";
        serverVersion = "";
        charset = "";
        attributes = "";
        sessionVariables = "";
        initSql = "";
        eventType = 0;
        enabled = true;
    }

    public void setEnabled(boolean flag)
        throws ExtensionException
    {
        enabled = flag;
    }

    public void setHostname(String s)
        throws ExtensionException
    {
        hostname = s;
    }

    public void setUsername(String s)
        throws ExtensionException
    {
        username = s;
    }

    public void setPassword(String s)
        throws ExtensionException
    {
        password = s;
    }

    public void setDatabaseName(String s)
        throws ExtensionException
    {
        databaseName = s;
    }

    public void setServerVersion(String s)
        throws ExtensionException
    {
        serverVersion = s;
    }

    public void setCharset(String s)
        throws ExtensionException
    {
        charset = s;
    }

    public void setAttributes(String s)
        throws ExtensionException
    {
        attributes = s;
    }

    public void setSessionVariables(String s)
        throws ExtensionException
    {
        sessionVariables = s;
    }

    public void setInitSql(String s)
        throws ExtensionException
    {
        initSql = s;
    }

    public void setEventType(int type)
        throws ExtensionException
    {
        // Only 0 to 4 are accepted; anything else throws and leaves the current value unchanged.
        if(type < 0 || type >= 5)
        {
            throw new ExtensionException(222, "Invalid EventType enumeration.");
        } else
        {
            eventType = type;
            return;
        }
    }

    public boolean isEnabled()
        throws ExtensionException
    {
        return enabled;
    }

    public String getHostname()
        throws ExtensionException
    {
        return hostname;
    }

    public String getUsername()
        throws ExtensionException
    {
        return username;
    }

    public String getPassword()
        throws ExtensionException
    {
        return password;
    }

    public String getDatabaseName()
        throws ExtensionException
    {
        return databaseName;
    }

    public String getServerVersion()
        throws ExtensionException
    {
        return serverVersion;
    }

    public String getCharset()
        throws ExtensionException
    {
        return charset;
    }

    public String getAttributes()
        throws ExtensionException
    {
        return attributes;
    }

    public String getSessionVariables()
        throws ExtensionException
    {
        return sessionVariables;
    }

    public String getInitSql()
        throws ExtensionException
    {
        return initSql;
    }

    public int getEventType()
        throws ExtensionException
    {
        return eventType;
    }

    /**
     * Rebuilds both lists on every call, so they reflect the current attributes string and stay
     * index-aligned.
     */
    public void parseAttributes()
        throws ExtensionException
    {
        _attributeKeys = new Vector();
        _attributeValues = new Vector();
        String s = "";
        int j = -1;
        // StringTokenizer skips empty tokens, so ",," adds nothing.
        StringTokenizer stringtokenizer = new StringTokenizer(attributes, ",", false);
        while(stringtokenizer.hasMoreTokens()) 
        {
            s = stringtokenizer.nextToken();
            // Splits at the first '=' only: "a=1, b ,c=x=y" gives keys a, b, c and values "1", "",
            // "x=y".
            j = s.indexOf("=");
            if(j == -1)
            {
                _attributeKeys.add(s.trim());
                _attributeValues.add("");
            } else
            {
                _attributeKeys.add(s.substring(0, j).trim());
                _attributeValues.add(s.substring(j + 1).trim());
            }
        }
    }

    /**
     * Shallow copy: the clone shares the key and value lists with the original until
     * parseAttributes runs on either.
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

}
