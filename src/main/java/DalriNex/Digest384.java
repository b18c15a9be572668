/*
 * Configures the shared digest base for 384-bit output. The constructor sets the width and resets,
 * and reset loads eight fixed 64-bit starting words after the base reset. clone copies the running
 * state into a fresh instance.
 */
package DalriNex;

public class Digest384 extends DigestBase {

  public Digest384() {
    digestBits=384;
    try {
      reset();
    } catch(Exception any) {
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Digest384 obj = new Digest384();

    this.copyTo(obj);
    return obj;
  }

  @Override
  public void reset() {
    super.reset();

    state[0] = 0xcbbb9d5dc1059ed8L;
    state[1] = 0x629a292a367cd507L;
    state[2] = 0x9159015a3070dd17L;
    state[3] = 0x152fecd8f70e5939L;
    state[4] = 0x67332667ffc00b31L;
    state[5] = 0x8eb44a8768581511L;
    state[6] = 0xdb0c2e0d64f98fa7L;
    state[7] = 0x47b5481dbefa4fa4L;
  }

}
