/*
 * Describes and runs the OAuth authorize operation. getInfo returns a fixed descriptor listing the
 * accepted inputs and produced outputs. execute builds OAuthSettings from the context and passes
 * them to OAuthFlow.authorize. The descriptor is constant text, and execute does not read it.
 */
package BelraNia;

public class OAuthAuthorizeInfo implements RowHandler
{
    @Override
    public String getInfo()
    {
        StringBuffer sb = new StringBuffer();

        // The descriptor is a single rsb:info element whose desc attribute describes the whole
        // operation.
        sb.append("<rsb:info desc='Generates the user authorization URL. OAuth 2.0 will not access the network in this operation.'>");
        sb.append("<ns prefix=oauth name=http://www.rssbus.com/ns?OauthOps/v1/>");

        // Only authorize_url and client_id are marked required; the remaining inputs are optional,
        // and some carry defaults.
        sb.append("<input name='authorize_url' required='true' desc='The URL to allow user authorization.'/>");
        sb.append("<input name='client_id' required='true' desc='The client Id.'/>");
        // The values attribute lists the allowed choices, and default names the one assumed when
        // the input is omitted.
        sb.append("<input name='version' values='1.0,2.0' default='1.0' desc='The OAuth version.'/>");

        sb.append("<input name='callback_url' desc='The callback URL.' default='http://127.0.0.1/' />");
        sb.append("<input name='client_secret' desc='The client secret. Required for OAuth 1.0.'/>");
        sb.append("<input name='other_options' desc='Other options to control the behavior of OAuth.'/>");
        // Inputs described as OAuth 1.0 only apply just when version is 1.0.
        sb.append("<input name='request_token_url' desc='The request URL. Required for OAuth 1.0. OAuth 1.0 only.'/>");

        sb.append("<input name='sign_method' values='HMAC-SHA1,RSA-SHA1,PLAINTEXT' default='HMAC-SHA1' desc='The signature method used to calculate the signature for OAuth 1.0.' />");
        sb.append("<input name='cert' desc='Path for the personal certificate PFX file. OAuth 1.0 only.' />");
        sb.append("<input name='cert_password' desc='Personal certificate password. OAuth 1.0 only.' />");
        // The param:* name stands for any number of extra inputs sharing the param: prefix.
        sb.append("<input name='param:*' desc='Other parameters. OAuth 1.0 only.'/>");

        // Global inputs
        sb.append("<input name='timeout'           desc='The timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
        // Proxy inputs, most of which name a setting of the same name in their source attribute.
        sb.append("<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' /><input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' /><input name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' /><input name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' /><input name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' /><input name='proxy_authscheme'  desc='The authentication scheme of the proxy server.'  values='BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE' def='BASIC' /><input name='proxy_authtoken'   desc='The proxy authentication token.' /><input name='proxy_ssltype'     desc='The SSL type of the proxy server.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>");
        // Firewall inputs; firewall_server names firewall_host as its source, and firewall_type
        // defaults to NONE.
        sb.append("<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' /><input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' /><input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' /><input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' /><input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");

        sb.append("<input name=logfile desc='Specifies a file where the request and response XML are logged.'/>");

        // grant_type applies only to OAuth 2.0 and chooses between Code and Implicit.
        sb.append("<input name='grant_type' values='Code,Implicit' default='Code' desc='Authorization grant type. OAuth 2.0 only.'/>");
        // Outputs: url in every case, while token, token_secret and param:* values are listed for
        // OAuth 1.0 only.
        sb.append("<output name='url' desc='The URL used to authorize the user.'/>");
        sb.append("<output name='token' desc='The request token. OAuth 1.0 only.'/>");
        sb.append("<output name='token_secret' desc='The request token secret. OAuth 1.0 only.'/>");
        sb.append("<output name='param:*' desc='Other parameters sent from the server. OAuth 1.0 only.'/>");
        sb.append("</rsb:info>");

        return sb.toString();
    }

    @Override
    public void execute(JsonContext ctx) throws JsonException
    {
        // The settings come from the context, and the same context is handed to authorize along
        // with them.
        OAuthSettings request = OAuthSettings.fromContext(ctx);
		OAuthFlow.authorize(request, ctx, false);
    }
}
