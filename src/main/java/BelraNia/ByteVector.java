/*
 * Byte container whose constructors all chain down to the (data, offset, length) form; the int
 * form starts from a zero-filled array of that length.
 */
package BelraNia;

class ByteVector extends zkd {

    ByteVector() { 
    }
    
    ByteVector(byte[] data, int offset, int length) { 
        this();
        a(data, offset, length); 
    }
    
    ByteVector(byte[] data) {
        this(data, 0, data.length);
    }
    
    ByteVector(int len) {
        this(new byte[len]);
    }

    @Override
    protected hjf createEngine() {
        return new iye();
    }
    
}
