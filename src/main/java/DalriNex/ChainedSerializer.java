/*
 * Encodes and decodes a BER element made of four child elements in a fixed order. encode writes
 * the four children into a scratch encoder and wraps them under tag 48 (0x30, the SEQUENCE tag).
 * decodeContents reads them back in the same order, and each decode returns the offset where the
 * next one starts.
 */
package DalriNex;

class ChainedSerializer extends Element {

  public ChainedSerializer() {
    super();
    _stageOne = new Element();
    _stageTwo = new Element();
    _stageThree = new Element();
    _stageFour = new Element();
    tag = 48;
  }

  @Override
  public void encode(BerEncoder pb) throws ExtensionException {
    BerEncoder length = new BerEncoder();
    _stageOne.encode(length);
    _stageTwo.encode(length);
    _stageThree.encode(length);
    _stageFour.encode(length);
    length.wrap(tag);
    pb.write(length.toByteArray());
  }

  @Override
  protected int decodeContents(byte[] pb, int pos) {
    int packetReader = pos;
    packetReader = _stageOne.decode(pb, packetReader);
    packetReader = _stageTwo.decode(pb, packetReader);
    packetReader = _stageThree.decode(pb, packetReader);
    packetReader = _stageFour.decode(pb, packetReader);
    return endDecode(pb, packetReader);
  }

  Element _stageOne;
  Element _stageTwo;
  Element _stageThree;
  Element _stageFour;
}
