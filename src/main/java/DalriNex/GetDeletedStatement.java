/*
 * Parses and renders a GETDELETED statement. The parsing constructor consumes FROM, then a table
 * name, then an optional WHERE condition from parent, in that order. toSql writes them back with
 * the table name quoted by the formatter.
 */
package DalriNex;

public class GetDeletedStatement extends ServerInfo {

	public GetDeletedStatement() {
	}

	public GetDeletedStatement(Parent parent) throws Exception {
		super();
		parent.expect("FROM");
		parseTable(parent);
		parseWhere(parent);
	}

	private void parseWhere(Parent parent) throws Exception {
		// If no tokens remain, there is no WHERE clause, so where stays unset and toSql omits the
		// clause.
		if (parent.peek().isEnd())
			return;
		parent.expect("WHERE");
		where = parseCondition(parent);
	}

	private void parseTable(Parent parent) throws Exception {
		Term t = parent.peek();
		if (t.isEnd())
			throw parent.error(ErrorFactory
					.message("Expected table name but statement ended prematurely."));
		if (t.equals("WHERE"))
			throw parent.error(ErrorFactory
					.message("Expected table name before WHERE keyword."));
		tableTerm = t;
		tableName = (t.text);
		parent.nextToken();
	}

	@Override
	protected ServerInfo createStatement() {
		return new GetDeletedStatement();
	}


	@Override
	public String toSql(SqlFormatter d) {
		StringBuilder sb = new StringBuilder();
		sb.append("GETDELETED FROM ").append(d.quote(tableName));
		if (where != null) {
			sb.append(" WHERE ");
			where.appendTo(sb, d);
		}
		return sb.toString();
	}
}
