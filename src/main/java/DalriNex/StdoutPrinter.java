package DalriNex;

class StdoutPrinter extends AbstractPrinter {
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
