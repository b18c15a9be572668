package DalriNex;

/**
 * A helper that skips the default processing when it holds no values
 * and marks the value as not present instead.
 */
class ArrayGuardHelper extends BaseHelper
{
	/**
	 * Marks the value as not present and skips the actual processing
	 * if the array has no values.
	 */
	@Override
	public void process(DerReader reader)
		throws ProtocolException2
	{
		//only deal with arrays which have non-empty body
		if (values != null && values.length != 0)
		{
			// execute default processing
			super.process(reader);
		}
		else
		{
			reader.setPresent(false);
		}
	}
	
	/**
	 * Executes the default finish processing unless the reader is at its end.
	 */
	@Override
	public void finish(DerReader reader)
		throws ProtocolException2
	{
		if (!reader.isAtEnd())
			super.finish(reader);
	}
	
}
