package DalriNex;

import java.util.List;

/**
 * Column names and rendered values both come from one ParameterFunctions instance created per
 * adapter.
 */
public class ComponentLookupAdapter extends FilterBuilder
{
    private ParameterFunctions lookup;

    public ComponentLookupAdapter()
    {
        lookup = new ParameterFunctions();
    }

    @Override
    public List<String> getColumns()
    {
        return lookup.getAttributeNames();
    }

    @Override
    public String render(String s, FilterContext filtercontext)
        throws DataException
    {
        return lookup.getAttribute(s, filtercontext);
    }
}
