/*
 * Runs a request described by an RsbItem against a Connection3.
 */
package DalriNex;

interface QueryRunner
{
	public void execute(Connection3 c, RsbItem item) throws DataException;
}
