/*
 * Generates a keystream by running a 16-byte counter through an AES encryptor, and XORs it over
 * caller data in place, so the same calls both encrypt and decrypt. Every block taken by xorBlock
 * or encryptBlocks advances the one shared counter, so both sides must take blocks in the same
 * order, starting from a fresh instance.
 */
package BelraNia;

import java.io.IOException;

class AesCtrStream {
  BlockCipher cipher = null;
  CryptoTransform encryptor = null;

  byte[] counter = new byte[16];
  int blockSize = 16;

  public AesCtrStream(byte[] key) throws CryptoException {
    this.cipher = BlockCipher.create("AES");

    // The encryptor is built with an all-zero 16-byte initialization value, and the mode value 2
    // is passed through as given.
    SymmetricAlgorithm.configure(this.cipher, 2);
    this.encryptor = this.cipher.buildEncryptor(key, new byte[this.blockSize]);

    int i = 1;
    int l = this.counter.length;

    while (i < l) {
      this.counter[i] = 0;
      i++;
    }

    this.counter[0] = 1;
  }

  public int getBlockSize() {
    return this.blockSize;
  }

  private void incrementCounter() {
    int i = 0;
    int l = this.counter.length;

    // Adds one with byte 0 as the least significant byte, carrying only while a byte wraps to
    // zero: [0xFF, 0x00, ...] becomes [0x00, 0x01, ...], and all 0xFF bytes wrap to all zeros.
    while (i < l) {
      int n = this.counter[i];

      n++;
      n &= 255;
      this.counter[i] = (byte)n;
      if (this.counter[i] != 0) break;
      i++;
    }
  }

  public byte[] nextKeystreamBlock()
    throws Exception
  {
    byte[] src = this.counter;
    byte[] dst = new byte[this.counter.length];

    // The block comes from the counter before it is incremented, so the first call uses the
    // starting value with byte 0 set to 1.
    this.encryptor.processInto(src, 0, 16, dst, 0);
    incrementCounter();

    return dst;
  }

  public void xorBlock(byte[] data) throws IOException {
    if (data.length != this.counter.length) {
      throw new IOException("Wrong data size for AES encryption.");
    }

    byte[] nextBlock;
    try {
      nextBlock = nextKeystreamBlock();
    }
    catch (Exception _ex) {
      throw new IOException("Unable to get keystream block.");
    }

    int i = 0;
    int l = data.length;

    while (i < l) {
      data[i] = (byte)(data[i] ^ nextBlock[i]);

      i++;
    }
  }

  public void encrypt(byte[] data)
    throws IOException
  {
    encryptBlocks(data, 0, data.length);
  }

  public void encryptBlocks(byte[] data, int offset, int len)
    throws IOException
  {
    // A len of 0 changes nothing. A partial final block is rejected before any byte changes, but
    // an exception inside the loop leaves earlier blocks already XORed.
    if (len % this.blockSize != 0) {
      throw new IOException("EncryptData: Block size mismatch.");
    }

    try
    {
      while (len > 0) {
        byte[] nextBlock = nextKeystreamBlock();

        int i = 0;

        while (i < nextBlock.length) {
          data[(offset + i)] = ((byte)(data[(offset + i)] ^ nextBlock[i]));

          i++;
        }

        offset += this.blockSize;
        len -= this.blockSize;
      }
    } catch (Exception _ex) {
      throw new IOException("EncryptData: Unable to encrypt data.");
    }
  }
}
