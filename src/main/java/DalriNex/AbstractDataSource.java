/*
 * Empty abstract base that leaves all javax.sql.DataSource methods to subclasses.
 */
package DalriNex;

public abstract class AbstractDataSource implements javax.sql.DataSource
{
}
