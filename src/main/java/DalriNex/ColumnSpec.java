package DalriNex;

/** A choice among the columns of a schema rowset; the rowsets ask for all of theirs (null). */
class ColumnSpec
{
}
