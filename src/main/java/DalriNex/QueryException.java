/*
 * DataException subtype for query errors; the copy constructor rebuilds one from another's code,
 * message and detail.
 */
package DalriNex;

class QueryException extends DataException {
	public QueryException(String source, String message) {
		super(source, message);
	}

	public QueryException(String source, String message, String messageFormat) {
		super(source, message, messageFormat);
	}

	public QueryException(DataException other) {
		super(other.getCode(), other.getMessage(), other.getDetail());
	}
}
