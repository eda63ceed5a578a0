/*
 * A KeccakDigest set to 384-bit output and block parameter 104, then initialized. clone builds a
 * fresh instance and copies this state into it.
 */
package BelraNia;

public class Sha384Digest2 extends KeccakDigest
{
    public Sha384Digest2()
    {
        digestBits = 384;
        blockParameter = 104;

        try
        {
            initialize();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        Sha384Digest2 copy = new Sha384Digest2();
        copyStateTo(copy);
        return copy;
    }
}
