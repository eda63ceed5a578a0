package BelraNia;

/**
 * Hands out the filter expression (a Session) that a data provider applies.
 */
public abstract class ProviderBase {
    public abstract Session getSession() throws Exception;
}
