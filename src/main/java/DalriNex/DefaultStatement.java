/*
 * Declares StatementExecutor under a second name, adding no members.
 */
package DalriNex;

public class DefaultStatement extends StatementExecutor
{
}
