/*
 * Supplies an already-built Session through ProviderBase, returning the constructor's reference
 * unchanged, even null.
 */
package BelraNia;

final class SessionWrapper extends ProviderBase {

    private final Session session;
    public SessionWrapper(Session wrappedSession) {
        session = wrappedSession;
    }

    @Override
    public Session getSession() throws Exception { return session; }
}
