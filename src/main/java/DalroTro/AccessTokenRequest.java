package DalroTro;

import java.util.Map;

// The GetOAuthAccessToken procedure: trades the authorization code that the consent page gave (Verifier) for an
// access and a refresh token at the token service (access_token_url), kept for the connection as InitiateOAuth's
// refresh keeps them; RefreshTokenRequest sends its own grant the same way. No other name in the code.
public class AccessTokenRequest extends RequestHandler {

  @Override
  public void run(ServiceContext context) throws ProviderException {
    this.execute(context);
    String code = this.input.get("Verifier");
    if (ConfigReader.isNullOrEmpty(code)) {
      throw Errors.missingParam("Verifier");
    }
    String grant = "grant_type=authorization_code&code=" + ConfigReader.urlEncode(code);
    if (!ConfigReader.isNullOrEmpty(this.input.get("CallbackURL"))) {
      grant += "&redirect_uri=" + ConfigReader.urlEncode(this.input.get("CallbackURL"));
    }
    requestToken(context, grant);
  }

  /** Posts the grant with the client's id and secret, keeps the tokens for the connection and gives them as a row. */
  protected void requestToken(ServiceContext context, String grant) throws ProviderException {
    String clientId = ConfigReader.defaultIfEmpty(this.input.get("client_id"), this.connection.get("OAuthClientId"));
    String clientSecret = ConfigReader.defaultIfEmpty(this.input.get("client_secret"), this.connection.get("OAuthClientSecret"));
    Map<String, String> token = OAuthHandlerBase.requestToken(context, this.input.get("access_token_url"), grant, clientId, clientSecret);
    long expiresIn = ConfigReader.parseInt(token.get("expires_in"), 3600);
    context.setOutput("OAuthAccessToken", token.get("access_token"));
    context.setOutput("OAuthRefreshToken", token.get("refresh_token"));
    context.setOutput("ExpiresIn", String.valueOf(expiresIn));
    context.pushRow();
  }
}
