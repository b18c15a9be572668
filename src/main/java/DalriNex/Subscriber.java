/*
 * Adds the registration of another DataSink as an observer to a DataSink.
 */
package DalriNex;

interface Subscriber extends DataSink
{
	public void subscribe(DataSink observer);
}
