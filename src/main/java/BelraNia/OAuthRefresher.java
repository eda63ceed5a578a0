/*
 * Refreshes an OAuth token: it builds settings from the context with grant type refresh, runs the
 * onRefresh hook, requests the token, then outputs the access token, refresh token and expiry as
 * one item.
 */
package BelraNia;

public class OAuthRefresher implements RowHandler {
	@Override
	public String getInfo() {
		return null;  // no auth URL for refresh
	}
	@Override
	public void execute(JsonContext context) throws JsonException {
		OAuthSettings session = OAuthSettings.fromContext(context);
		session.setGrantType("refresh");

		onRefresh(context,session);
		
		OAuthFlow.requestToken(session, context, true, 0);

		writeTokens(context, session);
	}

	/**
	 * Empty hook for subclasses, run before the token request.
	 */
	public void onRefresh(JsonContext context,OAuthSettings session) throws JsonException {
	}

	public void writeTokens(JsonContext context,OAuthSettings session) throws JsonException {
		context.setOutput("OAuthAccessToken", session.getAccessToken());
		context.setOutput("OAuthRefreshToken", session.getRefreshToken());
		context.setOutput("ExpiresIn", session.getExpiresIn()+"");
		context.pushItem();
	}
}
