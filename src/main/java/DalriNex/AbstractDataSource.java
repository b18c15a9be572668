package DalriNex;

public abstract class AbstractDataSource extends DataSourceBase
{
}
