/*
 * Sends log lines to standard output with a newline each, and error text without adding one.
 */
package DalriNex;

class StdoutPrinter extends Logger3 {
	public StdoutPrinter( int showElapsedSeconds ) {
		super( showElapsedSeconds );
	}
	@Override
	protected void writeLine( String line ) {
		System.out.println( line );
	}
	@Override
	protected void writeError( String error ) {
		System.out.print( error );
	}
}
