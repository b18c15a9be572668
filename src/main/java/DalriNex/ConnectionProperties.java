package DalriNex;

import java.util.StringTokenizer;
import java.util.Vector;

public class ConnectionProperties {


    private String hostname, username, password, databaseName, serverVersion, charset, attributes, sessionVariables, initSql;
    private int eventType;
    private boolean enabled;
    public Vector _attributeKeys, _attributeValues;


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
        throws AsnException
    {
        enabled = flag;
    }

    public void setHostname(String s)
        throws AsnException
    {
        hostname = s;
    }

    public void setUsername(String s)
        throws AsnException
    {
        username = s;
    }

    public void setPassword(String s)
        throws AsnException
    {
        password = s;
    }

    public void setDatabaseName(String s)
        throws AsnException
    {
        databaseName = s;
    }

    public void setServerVersion(String s)
        throws AsnException
    {
        serverVersion = s;
    }

    public void setCharset(String s)
        throws AsnException
    {
        charset = s;
    }

    public void setAttributes(String s)
        throws AsnException
    {
        attributes = s;
    }

    public void setSessionVariables(String s)
        throws AsnException
    {
        sessionVariables = s;
    }

    public void setInitSql(String s)
        throws AsnException
    {
        initSql = s;
    }

    public void setEventType(int type)
        throws AsnException
    {
        if(type < 0 || type >= 5)
        {
            throw new AsnException(222, "Invalid EventType enumeration.");
        } else
        {
            eventType = type;
            return;
        }
    }

    public boolean isEnabled()
        throws AsnException
    {
        return enabled;
    }

    public String getHostname()
        throws AsnException
    {
        return hostname;
    }

    public String getUsername()
        throws AsnException
    {
        return username;
    }

    public String getPassword()
        throws AsnException
    {
        return password;
    }

    public String getDatabaseName()
        throws AsnException
    {
        return databaseName;
    }

    public String getServerVersion()
        throws AsnException
    {
        return serverVersion;
    }

    public String getCharset()
        throws AsnException
    {
        return charset;
    }

    public String getAttributes()
        throws AsnException
    {
        return attributes;
    }

    public String getSessionVariables()
        throws AsnException
    {
        return sessionVariables;
    }

    public String getInitSql()
        throws AsnException
    {
        return initSql;
    }

    public int getEventType()
        throws AsnException
    {
        return eventType;
    }

    public void parseAttributes()
        throws AsnException
    {
        _attributeKeys = new Vector();
        _attributeValues = new Vector();
        String s = "";
        int j = -1;
        StringTokenizer stringtokenizer = new StringTokenizer(attributes, ",", false);
        while(stringtokenizer.hasMoreTokens()) 
        {
            s = stringtokenizer.nextToken();
            j = s.indexOf("=");
            if(j == -1)
            {
                _attributeKeys.add(s.trim());
                _attributeValues.add("");
            } else
            {
                _attributeKeys.add(Encoding.substring(s, 0, j).trim());
                _attributeValues.add(Encoding.substringFrom(s, j + 1).trim());
            }
        }
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

}
