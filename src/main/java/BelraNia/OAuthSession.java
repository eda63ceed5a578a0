package BelraNia;

/**
 * A driver in the chain that holds an OAuth session: authenticate gets (or refreshes) the access
 * token, dropping requests that were waiting on the old one.
 */
public interface OAuthSession {

  void authenticate() throws Exception;
}
