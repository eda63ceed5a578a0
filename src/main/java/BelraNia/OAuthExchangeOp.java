/*
 * Exchanges OAuth credentials for an access token. getInfo publishes the accepted inputs and the
 * produced outputs, and execute reads OAuth settings from the context and starts a token request.
 * Of all the inputs, execute reads only authmode itself, and that value decides the last argument
 * passed to the request. Every other input reaches the flow only through the settings object or
 * the context. Both branches pass false as the third argument.
 */
package BelraNia;

public class OAuthExchangeOp implements RowHandler {
	@Override
	public String getInfo() {
		// Builds one markup string listing the inputs, several marked as applying only to OAuth
		// 1.0 or only to 2.0, followed by the token, token_secret and wildcard param outputs.
		StringBuffer str = new StringBuffer();
		str.append("<rsb:info desc='For OAuth 1.0, exchange a request token for an access token. For OAuth 2.0, get an access token or get a new access token with the refresh token.'>"); //$NON-NLS-1$
		str.append("<ns prefix=oauth name=http://www.vendor.example/ns?OauthOps/v1/>"); //$NON-NLS-1$
		// The advertised default here is App, and execute falls back to App when authmode is
		// empty, so the two agree on blank input.
		str.append("<input name='authmode' desc='The OAuth authentication flow. OAuth 2.0 only. If you choose the App mode, this operation will launch your browser and prompt you to authenticate with your account credentials. Set this parameter to Web to authenticate a Web app.' def='App'/>");
		// access_token_url is the only input marked required.
		str.append("<input name='access_token_url' required='true' desc='The URL to get the access token.'/>"); //$NON-NLS-1$
		str.append("<input name='verifier' desc='The verifier code.'/>"); //$NON-NLS-1$
		// version is described with a default of 1.0, but execute chooses its branch from authmode
		// alone.
		str.append("<input name='version' values='1.0,2.0' default='1.0' desc='The OAuth version.'/>");
		str.append("<input name='client_id' desc='The client Id.'/>");
		str.append("<input name='client_secret' desc='The client secret.'/>"); //$NON-NLS-1$
		str.append("<input name='callback_url' desc='The callback URL.' />"); //$NON-NLS-1$
		str.append("<input name='other_options' desc='Other options to control the behavior of OAuth.'/>"); //$NON-NLS-1$
		str.append("<input name='authorize_url' desc='The URL to allow user authorization.'/>");
		str.append("<input name='token' desc='The request token. OAuth 1.0 only.'/>"); //$NON-NLS-1$
		str.append("<input name='token_secret' desc='The request token secret. OAuth 1.0 only.'/>"); //$NON-NLS-1$
		str.append("<input name='sign_method' values='HMAC-SHA1,PLAINTEXT' default='HMAC-SHA1' desc='The signature method used to calculate the signature for OAuth 1.0.' />"); //$NON-NLS-1$
		str.append("<input name='request_token_url' desc='The request URL. Required for OAuth 1.0. OAuth 1.0 only.'/>"); //$NON-NLS-1$
		str.append("<input name='cert' desc='Path for the PFX personal certificate file. OAuth 1.0 only.' />");
		str.append("<input name='cert_password' desc='Personal certificate password. OAuth 1.0 only.' />");
		// grant_type advertises Code as its default; execute does not read it itself.
		str.append("<input name='grant_type' values='Code,Password,Client,Refresh' default='Code' desc='Authorization grant type. OAuth 2.0 only.'/>");
		str.append("<input name='post_data' desc='The HTTP POST data.'/>");
		str.append("<input name='param:*' desc='Other parameters.'/>");
		// timeout advertises 60 seconds as its default, with 0 meaning no limit.
		str.append("<input name='timeout'           desc='The timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
		// Proxy inputs here, and firewall inputs on the next line, are each appended as a single
		// string holding several input elements, most of which carry a source attribute.
		str.append("<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' /><input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' /><input name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' /><input name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' /><input name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' /><input name='proxy_authscheme'  desc='The authentication scheme of the proxy server.'  values='BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE' def='BASIC' /><input name='proxy_authtoken'   desc='The proxy authentication token.' /><input name='proxy_ssltype'     desc='The SSL type of the proxy server.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>");
		str.append("<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' /><input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' /><input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' /><input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' /><input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");
		str.append("<input name=logfile desc='Specifies a file where the request and response XML are logged.'/>"); //$NON-NLS-1$
		str.append("<output name='token' desc='The access token.'/>"); //$NON-NLS-1$
		str.append("<output name='token_secret' desc='The access token secret.'/>"); //$NON-NLS-1$
		str.append("<output name='param:*' desc='Other parameters sent from the server.'/>");
		str.append("</rsb:info>"); //$NON-NLS-1$
		return str.toString();
	}

	@Override
	public void execute(JsonContext context) throws JsonException {
		// The settings are read before the mode is checked, so both branches receive the same
		// settings object.
		OAuthSettings db = OAuthSettings.fromContext(context);
		// An empty authmode counts as App, the default advertised in getInfo.
		String grantType = JsonUtil.valueOrDefault(context.getInput("authmode"), "App"); //$NON-NLS-1$ //$NON-NLS-2$
		// Upper-casing makes the check case-insensitive: "app" or "APP" passes 1, while Web or any
		// other value passes 0.
		if (grantType.toUpperCase().equals("APP")) { //$NON-NLS-1$
			OAuthFlow.requestToken(db, context, false, 1);
		} else {
			OAuthFlow.requestToken(db, context, false, 0);
		}
	}
}
