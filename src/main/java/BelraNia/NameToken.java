package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a SQL text into tokens and walks them: next() reads a token, peek() looks at the one
 * after it, current() is the last one read. The text is split on first use.
 */
public class NameToken {
    private static final String[] SYMBOLS2 = { "<=", ">=", "<>", "!=", "||", "==", ":=" };

    private final String sql;
    private final char escape;
    private List<Token> tokens;
    private int index = -1;

    public NameToken(String sql) {
        this(sql, null);
    }

    public NameToken(String sql, SqlDialect dialect) {
        this.sql = sql == null ? "" : sql;
        Character c = dialect == null ? Character.valueOf('\\') : dialect.getEscapeChar();
        this.escape = c == null ? (char) 0 : c.charValue();
    }

    public String getSql() {
        return sql;
    }

    public Token next() throws JsonException {
        split();
        if (index < tokens.size() - 1) {
            index++;
        }
        return tokens.get(index);
    }

    public Token peek() throws JsonException {
        split();
        return tokens.get(Math.min(index + 1, tokens.size() - 1));
    }

    public Token current() throws JsonException {
        split();
        return index < 0 ? tokens.get(tokens.size() - 1) : tokens.get(index);
    }

    /**
     * Reads the next token, which must spell the given word or symbol.
     */
    public Token expect(String word) throws JsonException {
        Token t = next();
        if (!t.equals(word)) {
            throw error(Messages.format("Syntax error near [{0}]. Expected [{1}].", new Object[] { t.isEnd() ? "end of statement" : t.text, word }), t);
        }
        return t;
    }

    public boolean isEnd() throws JsonException {
        return peek().isEnd();
    }

    /** Position to come back to with reset. */
    public int mark() {
        return index;
    }

    public void reset(int mark) {
        index = mark;
    }

    /**
     * An error at the last token read (the first one when none was read yet), carrying its
     * position in the text.
     */
    public QueryParseException error(String message) {
        if (tokens == null) {
            return new QueryParseException(message, 0, sql);
        }
        return error(message, tokens.get(Math.max(index, 0)));
    }

    /** An error at the given token, carrying its position in the text. */
    public QueryParseException error(String message, Token at) {
        return new QueryParseException(message, at.position, sql);
    }

    private void split() throws JsonException {
        if (tokens != null) {
            return;
        }
        List<Token> list = new ArrayList<Token>();
        int n = sql.length();
        int i = 0;
        while (true) {
            while (i < n && Character.isWhitespace(sql.charAt(i))) {
                i++;
            }
            if (i >= n) {
                break;
            }
            char c = sql.charAt(i);
            char c1 = i + 1 < n ? sql.charAt(i + 1) : 0;
            int start = i;
            if (c == '-' && c1 == '-') {
                while (i < n && sql.charAt(i) != '\n') {
                    i++;
                }
                continue;
            }
            if (c == '/' && c1 == '*') {
                int end = sql.indexOf("*/", i + 2);
                if (end < 0) {
                    throw new QueryParseException(Messages.format("Unterminated comment at position {0}.", new Object[] { start }), start, sql);
                }
                i = end + 2;
                continue;
            }
            if (c == '\'' || ((c == 'N' || c == 'n') && c1 == '\'')) {
                if (c != '\'') {
                    i++;
                }
                StringBuilder sb = new StringBuilder();
                i++;
                boolean closed = false;
                while (i < n) {
                    char ch = sql.charAt(i);
                    if (escape != 0 && ch == escape && i + 1 < n) {
                        sb.append(sql.charAt(i + 1));
                        i += 2;
                    } else if (ch == '\'') {
                        if (i + 1 < n && sql.charAt(i + 1) == '\'') {
                            sb.append('\'');
                            i += 2;
                        } else {
                            i++;
                            closed = true;
                            break;
                        }
                    } else {
                        sb.append(ch);
                        i++;
                    }
                }
                if (!closed) {
                    throw new QueryParseException(Messages.format("Unterminated string literal at position {0}.", new Object[] { start }), start, sql);
                }
                list.add(new Token(Token.STRING, sql.substring(start, i), sb.toString(), start));
                continue;
            }
            if (c == '[' || c == '"' || c == '`') {
                char close = c == '[' ? ']' : c;
                StringBuilder sb = new StringBuilder();
                i++;
                boolean closed = false;
                while (i < n) {
                    char ch = sql.charAt(i);
                    if (ch == close) {
                        if (i + 1 < n && sql.charAt(i + 1) == close) {
                            sb.append(close);
                            i += 2;
                        } else {
                            i++;
                            closed = true;
                            break;
                        }
                    } else {
                        sb.append(ch);
                        i++;
                    }
                }
                if (!closed) {
                    throw new QueryParseException(Messages.format("Unterminated quoted identifier at position {0}.", new Object[] { start }), start, sql);
                }
                list.add(new Token(Token.QUOTED, sql.substring(start, i), sb.toString(), start));
                continue;
            }
            if (Character.isDigit(c) || (c == '.' && Character.isDigit(c1))) {
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
                if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
                    int j = i + 1;
                    if (j < n && (sql.charAt(j) == '+' || sql.charAt(j) == '-')) {
                        j++;
                    }
                    if (j < n && Character.isDigit(sql.charAt(j))) {
                        i = j;
                        while (i < n && Character.isDigit(sql.charAt(i))) {
                            i++;
                        }
                    }
                }
                String s = sql.substring(start, i);
                list.add(new Token(Token.NUMBER, s, s, start));
                continue;
            }
            if (c == '?' || (c == '@' && i + 1 < n && (isWordChar(c1) || c1 == '@'))) {
                i++;
                if (c == '@') {
                    while (i < n && sql.charAt(i) == '@') {
                        i++;
                    }
                    while (i < n && isWordChar(sql.charAt(i))) {
                        i++;
                    }
                    // @@session.name / @@global.name: the scope and the variable are one token.
                    if (i + 1 < n && sql.charAt(i) == '.' && sql.startsWith("@@", start) && isWordChar(sql.charAt(i + 1))) {
                        i++;
                        while (i < n && isWordChar(sql.charAt(i))) {
                            i++;
                        }
                    }
                }
                String s = sql.substring(start, i);
                list.add(new Token(Token.PARAMETER, s, s, start));
                continue;
            }
            if (Character.isLetter(c) || c == '_' || c == '#') {
                while (i < n && isWordChar(sql.charAt(i))) {
                    i++;
                }
                String s = sql.substring(start, i);
                list.add(new Token(Token.WORD, s, s, start));
                continue;
            }
            String sym = String.valueOf(c);
            for (String s2 : SYMBOLS2) {
                if (sql.startsWith(s2, i)) {
                    sym = s2;
                    break;
                }
            }
            i += sym.length();
            list.add(new Token(Token.SYMBOL, sym, sym, start));
        }
        list.add(new Token(Token.END, "", "", n));
        tokens = list;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }
}
