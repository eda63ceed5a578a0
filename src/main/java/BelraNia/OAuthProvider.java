/*
 * Stores the repository and connection properties and prepares the environment. It then writes
 * OAuth endpoint settings into the properties according to authType and calls the postConfigure
 * hook, which does nothing here.
 */
package BelraNia;

public abstract class OAuthProvider implements ConfigurableProvider {
	public enum AuthType { OAUTH2, OAUTH1, BASIC }
	
	/**
	 * This is OAUTH2 unless a subclass changes it. BASIC skips both branches and writes no
	 * endpoint settings.
	 */
	protected AuthType authType = AuthType.OAUTH2;
	protected String authorizeUrl;
	protected String requestTokenUrl;
	protected String accessTokenUrl;
	protected String scope;

	protected MetadataSource context;
	protected ConnectionProperties settings;
	
	/**
	 * Only the OAuth2 branch passes these on, and they stay null unless a subclass sets them
	 * before configure.
	 */
	protected String clientId = null;
	protected String clientSecret = null;
	
	@Override
	public void configure(final JsonContext context, MetadataSource repository, ConnectionProperties properties) throws JsonException {
		this.context = repository;
		this.settings = properties;

		Environment.prepare(properties, repository);

		if (authType == AuthType.OAUTH2) {
			OAuthSettings.initOAuth2(repository, properties, clientId, clientSecret, null);
			properties.setValue("access_token_url", accessTokenUrl);
			properties.setValue("authorize_url", authorizeUrl);
		} else if (authType == AuthType.OAUTH1) {
			// Scope is written only for OAuth1.
			OAuthSettings.initOAuth1(repository, properties, null, null, null);
			properties.setValue("authorize_url", authorizeUrl);
			properties.setValue("request_token_url", requestTokenUrl);
			properties.setValue("access_token_url", accessTokenUrl);
			properties.setValue("scope", scope);
		}

		postConfigure();
	}

	@Override
	public void postConfigure() throws JsonException {}
}
