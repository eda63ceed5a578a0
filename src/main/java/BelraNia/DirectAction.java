package BelraNia;

/**
 * The direct mode: the table is left as it is (no schema work) and the rows are inserted into it
 * as they come.
 */
class DirectAction extends InsertOnlyAction {
    public DirectAction(CacheDatabase session, ConnectionLog logger) {
        super(session, logger);
    }
}
