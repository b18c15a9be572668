/*
 * Exception carrying the fixed "rsb:auth" code and "Access denied." message.
 */
package DalriNex;

class AccessDeniedException extends SourceLocationException {
	public AccessDeniedException () {
		super("rsb:auth", "Access denied.", null);
	}
}
