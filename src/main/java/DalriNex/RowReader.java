package DalriNex;

/**
 * A row of a MySQL result set being parsed.
 */
class RowReader extends AbstractValue
{
}
