/*
 * Encodes three child elements in order into a buffer and wraps them with the tag set in the
 * constructor. Decoding reads the children back in the same order.
 */
package DalriNex;

class ChainedCodec extends Element {
  public ChainedCodec() {
    tag = 48;
  }
  @Override
  public void encode( BerEncoder writer ) throws ExtensionException {
    BerEncoder buffer = new BerEncoder();
    _name.encode( buffer );
    _value.encode( buffer );
    _opts.encode( buffer );
    buffer.wrap( tag );
    writer.write( buffer.toByteArray() );
  }
  @Override
  protected int decodeContents( byte[] buffer, int start ) {
    int next = _name.decode( buffer, start );
    // Stops at the first child that fails to decode and returns its offset, so endDecode runs only
    // after all three children succeed.
    if ( !_name.decoded ) return next;
    next = _value.decode( buffer, next );
    if ( !_value.decoded ) return next;
    next = _opts.decode( buffer, next );
    if ( !_opts.decoded ) return next;
    return endDecode( buffer, next );
  }
  Element _name = new Element();
  Element _value = new Element();
  Element _opts = new Element();
}
