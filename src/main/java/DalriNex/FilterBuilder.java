/*
 * Base for filter renderers that also checks parsed conditions against column metadata.
 * validateCondition walks both sides of composite conditions and, for each comparison, finds the
 * column's SystemDataType among the SchemaRow entries of the filter context. String columns accept
 * only = and LIKE; integer, long, decimal, double, date, time and datetime types accept only =, >,
 * <, >=, <= and !=; any other type accepts every operator.
 */
package DalriNex;

import java.util.Iterator;
import java.util.List;

public abstract class FilterBuilder {
	protected FilterBuilder() {
	}

	public abstract List<String> getColumns();

	public abstract String render(String paramString,
			FilterContext paramFilterContext) throws DataException;

	public void validateCondition(Condition condition, FilterContext filterCtx)
			throws DataException {
		// A null condition, a condition of another kind, or a context without columns passes
		// unchecked.
		if (condition == null)
			return;
		if ((condition instanceof CompositeCondition)) {
			CompositeCondition cc = (CompositeCondition) condition;

			validateCondition(cc.left, filterCtx);
			validateCondition(cc.right, filterCtx);
		} else if ((condition instanceof ComparisonCondition)) {
			List columns = filterCtx.columns;
			if (columns == null) {
				return;
			}

			ComparisonCondition cc = (ComparisonCondition) condition;
			String columnName = cc.column.text;
			String op = cc.operator;

			String column_type = "string";
			// ColumnName is matched case-insensitively; a column that is not found keeps the type
			// "string", so an unknown column with ">" is rejected.
			for (Iterator i = columns.iterator(); i.hasNext();) {
				SchemaRow sr = (SchemaRow) i.next();
				if ((sr.getValue("ColumnName") == null)
						|| (!StringUtil.equalsIgnoreCase(sr.getValue("ColumnName"), columnName)))
					continue;
				column_type = sr.getValue("SystemDataType").toLowerCase();
				break;
			}

			if (column_type.equalsIgnoreCase("string")) {
				if ((!op.equalsIgnoreCase("="))
						&& (!op.equalsIgnoreCase("LIKE"))) {
					throw ErrorFactory
							.create("rsb:query",
									"The operator '{0}' cannot be used on string columns. Column: [{1}].",
									new Object[] { op, columnName });
				}
				return;
			}

			// Example: SystemDataType "xs:int" with LIKE reaches the operator check below and
			// throws, while a type such as "boolean" returns here and allows any operator.
			if ((!column_type.equalsIgnoreCase("int"))
					&& (!column_type.equalsIgnoreCase("xs:int"))
					&& (!column_type.equalsIgnoreCase("integer"))
					&& (!column_type.equalsIgnoreCase("xs:integer"))
					&& (!column_type.equalsIgnoreCase("int32"))
					&& (!column_type.equalsIgnoreCase("long"))
					&& (!column_type.equalsIgnoreCase("xs:long"))
					&& (!column_type.equalsIgnoreCase("decimal"))
					&& (!column_type.equalsIgnoreCase("xs:decimal"))
					&& (!column_type.equalsIgnoreCase("double"))
					&& (!column_type.equalsIgnoreCase("xs:double"))
					&& (!column_type.equalsIgnoreCase("time"))
					&& (!column_type.equalsIgnoreCase("xs:time"))
					&& (!column_type.equalsIgnoreCase("datetime"))
					&& (!column_type.equalsIgnoreCase("xs:datetime"))
					&& (!column_type.equalsIgnoreCase("date"))
					&& (!column_type.equalsIgnoreCase("xs:date"))) {
				return;
			}
			if ((!op.equalsIgnoreCase("="))
					&& (!op.equalsIgnoreCase(">"))
					&& (!op.equalsIgnoreCase("<"))
					&& (!op.equalsIgnoreCase(">="))
					&& (!op.equalsIgnoreCase("<="))
					&& (!op.equalsIgnoreCase("!="))) {
				throw ErrorFactory
						.create("rsb:query",
								"The operator '{0}' cannot be used on string columns. Column: [{1}].",
								new Object[] { op, columnName });
			}

			return;
		}

		return;
	}
}
