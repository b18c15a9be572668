package DalriNex;

class ExtensionsBlock extends Element {

  /**
   * The tag value is used by wrap() in encode().
   */
  public ExtensionsBlock() {
    this.tag = 48;
  }

  /**
   * Puts all extensions of this block into a buffer.
   * @param buf The buffer to put the extensions in.
   * @throws ExtensionException If a child is not an extension.
   */
  @Override
  public void encode(BerEncoder buf) throws ExtensionException {
    // Entries are encoded into a separate buffer so they can be wrapped under the tag as one unit
    // before anything reaches buf.
    BerEncoder blockBuf = new BerEncoder();

    for (int i = 0; i < this.items.size(); i++) {
      // A child that is not an ExtensionEntry aborts with error 222, and buf is left untouched.
      if (! (this.items.get(i) instanceof ExtensionEntry)) {
        throw new ExtensionException(222,
                                       "Type validation error in Extensions.");
      }

      ( (ExtensionEntry) this.items.get(i)).encode(blockBuf);
    }

    blockBuf.wrap(this.tag);

    buf.write(blockBuf.toByteArray());
  }

  @Override
  protected Element createElement() {
    return new ExtensionEntry();
  }
}
