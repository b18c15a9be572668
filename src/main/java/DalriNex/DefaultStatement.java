package DalriNex;

public class DefaultStatement extends StatementBase
{
}
