/*
 * Reuses the parent SHA-256 digest with a 224-bit hash size and its own starting state. reset
 * first runs the parent reset and then overwrites all eight state words, and clone builds a fresh
 * instance and copies the current state into it.
 */
package BelraNia;

public class Sha224Digest extends Sha256Digest {

  public Sha224Digest() {
    hashSize = 224;

    try {
      reset();
    } catch (Exception ex) {}
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Sha224Digest result = new Sha224Digest();
    copyTo(result);
    return result;
  }

  @Override
  public void reset() throws CryptoException {
    super.reset();

    state[0] = 0xc1059ed8;
    state[1] = 0x367cd507;
    state[2] = 0x3070dd17;
    state[3] = 0xf70e5939;
    state[4] = 0xffc00b31;
    state[5] = 0x68581511;
    state[6] = 0x64f98fa7;
    state[7] = 0xbefa4fa4;
  }
}
