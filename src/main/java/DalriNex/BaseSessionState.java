package DalriNex;

class BaseSessionState extends AbstractSessionState
{
    /** Set by Connection2 for its scripts: they return their info and schema, run embedded, in the folder location. */
    public boolean returnInfo = false;
    /**
     * All flags default to off and location to null until set.
     */
    public boolean returnSchema = false;
    public boolean embedded = false;
    public String location = null;

    BaseSessionState()
    {
    }
}
