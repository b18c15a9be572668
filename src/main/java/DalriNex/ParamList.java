/*
 * Parenthesized, comma-separated list of terms, itself a Term whose own text is empty and
 * unquoted.
 */
package DalriNex;

import java.util.ArrayList;
import java.util.List;

public class ParamList extends Term {
	private List<Term> list = new ArrayList<Term>();

	public ParamList() {
		super("", TokenType.UnquotedStr);
	}

	/**
	 * Each term is copied into a new Term with the same text, quoted flag and token type, so later
	 * additions to or removals from either list leave the other unchanged.
	 */
	public ParamList(ParamList source) {
		super("", TokenType.UnquotedStr);

		for (int i = 0; i < source.getSize(); i++) {
			Term term = source.getItem(i);
			list.add(new Term(term.text, term.quoted, term.tokenType));
		}
	}

	public void addItem(Term item) {
		list.add(item);
	}

	/**
	 * Removes the first item equal to the argument; an absent item changes nothing.
	 */
	public void removeItem(Term item) {
		list.remove(item);
	}

	public int getSize() {
		return list.size();
	}

	public Term getItem(int index) {
		return list.get(index);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("(");
		for (int i = 0; i < list.size(); i++) {
			Term term = list.get(i);

			// Null terms print as NULL_TEXT and quoted ones in single quotes: x unquoted and y
			// quoted give "(x,'y')", and an empty list gives "()".
			if (i > 0)
				sb.append(",");
			if (term.isNull())
				sb.append(NULL_TEXT);
			else if (term.quoted)
				sb.append("'").append(term.text).append("'");
			else
				sb.append(term.text);
		}
		sb.append(")");

		return sb.toString();
	}
}
