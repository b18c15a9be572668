package DalriNex;

/** The source provider used when none is registered: attributes of the statement by name. */
class NullProvider extends SourceProvider
{
	public FilterBuilder getSource()
	{
		return new ComponentLookupAdapter();
	}
}
