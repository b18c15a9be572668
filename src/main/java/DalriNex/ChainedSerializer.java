package DalriNex;

class ChainedSerializer extends BmpString {

  public ChainedSerializer() {
    super();
    _stageOne = new StageOneCodec();
    _stageTwo = new StageTwoCodec();
    _stageThree = new StageThreeCodec();
    _stageFour = new StageFourCodec();
    bufferSize = 48;
  }

  @Override
  public void writeTo(PacketBuffer pb) throws ProtocolException2 {
    PacketBuffer length = new PacketBuffer();
    _stageOne.writeTo(length);
    _stageTwo.writeTo(length);
    _stageThree.writeTo(length);
    _stageFour.writeTo(length);
    length.reserve(bufferSize);
    pb.write(length.getData(), length.getOffset(), length.getLength(), length.getCount());
  }

  @Override
  public void readFrom(PacketBuffer pb) throws ProtocolException2 {
    PacketBuffer packetReader = pb.openReader();
    readHeader(packetReader);
    _stageOne.readFrom(packetReader);
    _stageTwo.readFrom(packetReader);
    _stageThree.readFrom(packetReader);
    _stageFour.readFrom(packetReader);
    packetReader.close();
  }

  StageOneCodec _stageOne;
  StageTwoCodec _stageTwo;
  StageThreeCodec _stageThree;
  StageFourCodec _stageFour;
}
