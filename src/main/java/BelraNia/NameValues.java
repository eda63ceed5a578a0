/*
 * Pairs a name with its values; count is taken from the array length, so values must not be null.
 */
package BelraNia;

class NameValues
{
    NameValues( String name, String [] values)
    {
        this.name = name;
        this.count = values.length;
        this.values = values;
    }

    public String name = "";
    public int count = 0;
    public String [] values = new String[0];
}
