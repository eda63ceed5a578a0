package BelraNia;

// Character buffer with three int positions and a text value.
public class ParseBuffer {
    /**
     * The class only declares fields; it keeps no rule about how the positions relate to each
     * other or to the text.
     */
    public char[] chars;
    public int length;
    public int start;

    public int end;

    public String text;
}
