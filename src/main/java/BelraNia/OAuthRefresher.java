package BelraNia;

public class OAuthRefresher implements RowHandler {
	@Override
	public String getAuthUrl() {
		return null;  // no auth URL for refresh
	}
	@Override
	public void refresh(JsonContext context) throws ConnectionException {
		TokenSession session = TokenSession.create(context);
		session.setGrantType("refresh");

		onRefresh(context,session);
		
		RequestExecutor.execute(session, context, true, 0);

		writeTokens(context, session);
	}

	public void onRefresh(JsonContext context,TokenSession session) throws ConnectionException {
	}

	public void writeTokens(JsonContext context,TokenSession session) throws ConnectionException {
		context.put("OAuthAccessToken", session.getAccessToken());
		context.put("OAuthRefreshToken", session.getRefreshToken());
		context.put("ExpiresIn", session.getExpiresIn()+"");
		context.flush();
	}
}
