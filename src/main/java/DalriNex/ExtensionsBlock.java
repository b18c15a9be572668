package DalriNex;

class ExtensionsBlock extends SequenceDecoder {

  public ExtensionsBlock() {
    this.tag = 48;
  }

  /**
   * Puts all extensions of this block into a buffer.
   * @param buf The buffer to put the extensions in.
   * @throws CodecException If a child is not an extension.
   */
  @Override
  public void encodeTo(BufferWriter buf) throws CodecException {
    BufferWriter blockBuf = new BufferWriter();

    for (int i = 0; i < this.children.size(); i++) {
      if (! (this.children.get(i) instanceof Extension)) {
        throw new CodecException(222,
                                       "Type validation error in Extensions.");
      }

      ( (Extension) this.children.get(i)).encodeTo(blockBuf);
    }

    blockBuf.wrap(this.tag);

    buf.write(blockBuf.toByteArray());
  }

  @Override
  protected AbstractCodec createChild() {
    return new Extension();
  }
}
