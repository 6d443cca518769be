package DalroTro;

// The RefreshOAuthAccessToken procedure: trades the refresh token given for a new access token at the token service,
// kept for the connection (as AccessTokenRequest does); no other name in the code.
public class RefreshTokenRequest extends AccessTokenRequest {

  @Override
  public void run(ServiceContext context) throws ProviderException {
    // execute runs first; the refresh token is then read from this handler's input.
    this.execute(context);
    String refreshToken = this.input.get("OAuthRefreshToken");
    // A missing or empty token fails before requestToken is called.
    if (ConfigReader.isNullOrEmpty(refreshToken)) {
      throw Errors.missingParam("OAuthRefreshToken");
    }
    // The token is URL-encoded as one value of the form-encoded grant.
    requestToken(context, "grant_type=refresh_token&refresh_token=" + ConfigReader.urlEncode(refreshToken));
  }
}
