/*
 * Passes each executed packet to the given profile source as a single final result row, and does
 * nothing when no source was supplied.
 */
package DalriNex;

public class EventForwarder implements QueryRunner
{
	private ProfileSource event = null;

	public EventForwarder(ProfileSource event)
	{
		this.event = event;
	}

	
	public void execute(Connection3 context, RsbItem packet) throws DataException
	{
		if (this.event != null)
		{
			ResultRowImpl results = new ResultRowImpl(packet);
			results.setFinal(true);
			event.addRow(results);
		}
	}
}
