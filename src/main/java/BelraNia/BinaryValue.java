/*
 * Holds a byte array that starts empty; setData replaces it with a copy of the array it is given.
 */
package BelraNia;

abstract class BinaryValue extends HashAlgorithm {
    protected  byte[] data= new byte[0];

    public void setData(byte[] data) throws CryptoException {
        this.data = data.clone();
    }

}
