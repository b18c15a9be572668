package DalriNex;

class ChainedCodec extends AbstractCodec {
  public ChainedCodec() {
    sentryByte = 48;
  }
  @Override
  public void encode( BufferWriter writer ) throws CodecException {
    BufferWriter buffer = new BufferWriter();
    _name.encode( buffer );
    _value.encode( buffer );
    _opts.encode( buffer );
    buffer.writeByte( sentryByte );
    writer.write( buffer.toByteArray() );
  }
  @Override
  protected int decodeFrom( byte[] buffer, int start ) {
    int next = _name.decode( buffer, start );
    if ( !_name.valid ) return next;
    next = _value.decode( buffer, next );
    if ( !_value.valid ) return next;
    next = _opts.decode( buffer, next );
    if ( !_opts.valid ) return next;
    return decodeRest( buffer, next );
  }
  FieldCodec _name = new FieldCodec();
  FieldCodec _value = new FieldCodec();
  FieldCodec _opts = new FieldCodec();
}
