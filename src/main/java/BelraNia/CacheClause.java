/*
 * Parses a clause of the form keyword SCHEMA CACHE, or keyword MAX CONNECTIONS followed by an
 * integer, recording either the schema flag or the connection count. Any other token after the
 * keyword raises a syntax error naming that token.
 */
package BelraNia;

public class CacheClause extends FromClause {

    private boolean schema = false;
    /**
     * -1 means no MAX CONNECTIONS was given.
     */
    private int maxConnections = -1;

    public CacheClause(NameToken parser, SqlDialect dialect) throws Exception {
        super(dialect);
        parse(parser);
    }

    private CacheClause(SqlDialect dialect) {
        super(dialect);
    }

    public void parse(NameToken parser) throws Exception {
        // skip the leading keyword
        parser.next();

        // peek leaves the token in place, so each branch consumes it with next.
        Token nextToken = parser.peek();
        if (nextToken.equals("SCHEMA")) {
            parser.next();
            
            parser.expect("CACHE");
            schema = true;
        } else if (nextToken.equals("MAX")) {
            parser.next();
            parser.expect("CONNECTIONS");
            
            // get max connections

            try {
                nextToken = parser.next();
                // A non-integer such as "ten" raises "Expected an integer value" naming that
                // token.
                maxConnections = Integer.parseInt(nextToken.text);
            } catch (Exception ex) {
                throw parser.error(Messages.format("Syntax error near [{0}]. Expected an integer value.", new Object[]{nextToken.text}));
            }
        } else {
            // Syntax error
            throw parser.error(Messages.format("Syntax error near [{0}]", new Object[]{nextToken.text}));
        }
    }

    @Override
    public void accept(NodeVisitor visitor) throws Exception {
    }

    public boolean isSchema() {
        return schema;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    @Override
    public Object clone() {
        // Built without a dialect; copyFrom fills the base fields and both clause values.
        CacheClause copy = new CacheClause(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(FromClause f) {
        super.copyFrom(f);
        CacheClause table = (CacheClause) f;
        schema = table.schema;
        maxConnections = table.maxConnections;
    }
}
