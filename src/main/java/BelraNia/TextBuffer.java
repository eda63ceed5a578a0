/*
 * Holds a text value and a space-joined buffer. matchesText compares a word to the text ignoring
 * case.
 */
package BelraNia;

public class TextBuffer extends TextNode
{
    private String text = "";
    private String buffer = "";

    public TextBuffer()
    {
        this("", "");
    }

    public TextBuffer(String text, String buffer)
    {
        this.text = text;
        this.buffer = buffer;
    }

    public void setText(String value)
    {
        this.text = value;
    }

    public String getText()
    {
        return this.text;
    }

    public void setBuffer(String value)
    {
        this.buffer = value;
    }

    public String getBuffer()
    {
        return this.buffer;
    }

    public void append(String value)
    {
        // A space goes in only between words, so appending "a" and then "b" to an empty buffer
        // gives "a b".
        if (buffer.length() > 0)
            buffer += " ";

        buffer += value;
    }

    public void appendWithSeparator(String value, boolean appendSeparator)
    {
        if (buffer.length() > 0)
        {
            // With appendSeparator false the value is joined directly, so "a" plus "b" gives "ab".
            if (appendSeparator)
                buffer += " ";
        }

        buffer += value;
    }

    public boolean matchesText(String word)
    {
        return word.equalsIgnoreCase(text);
    }
}
