/*
 * Keeps a list of source providers with at most one per exact class. The newest registration goes
 * to the front and getProvider returns it, falling back to a shared NullProvider when the list is
 * empty.
 */
package DalriNex;

import java.util.ArrayList;

class ProviderRegistry
{
	private static final ArrayList<SourceProvider> providers = new ArrayList<SourceProvider>();
	private static final Logger3 logger = JdbcUtil.logger;
	private static final NullProvider nullProvider = new NullProvider();

	public static void register(SourceProvider obj_)
	{
		for (SourceProvider provider : providers)
		{
			// A second instance of a class already present is ignored, leaving the older instance
			// in place.
			if (obj_.getClass().equals(provider.getClass()))
			{
				return;
			}
		}

		providers.add(0, obj_);
	}

	public static SourceProvider getProvider() throws Exception
	{
		if (providers.size() > 0)
			return providers.get(0);
		else
			return nullProvider;
	}
}
