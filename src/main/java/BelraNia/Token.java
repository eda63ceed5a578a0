package BelraNia;

/**
 * One lexical token of a SQL text: its kind, the text as written, the value it stands for
 * (unquoted and unescaped) and its position in the text.
 */
public class Token {
    public static final int END = 0;
    public static final int WORD = 1;
    public static final int QUOTED = 2;
    public static final int STRING = 3;
    public static final int NUMBER = 4;
    public static final int PARAMETER = 5;
    public static final int SYMBOL = 6;

    public final int type;
    public final String text;
    public final String value;
    public final int position;

    public Token(int type, String text, String value, int position) {
        this.type = type;
        this.text = text;
        this.value = value;
        this.position = position;
    }

    public boolean isEnd() {
        return type == END;
    }

    /**
     * A word, symbol or parameter equals a string that spells it in any case; quoted names and string
     * literals never equal a keyword.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof String) {
            return (type == WORD || type == SYMBOL || type == PARAMETER) && text.equalsIgnoreCase((String) o);
        }
        if (o instanceof Token) {
            Token t = (Token) o;
            return t.type == type && t.text.equals(text);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return text.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
