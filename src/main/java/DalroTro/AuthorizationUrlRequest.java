package DalroTro;

// The GetOAuthAuthorizationURL procedure: the consent url (authorize_url, made by AmazonOAuthHandler.configureOAuth)
// with the state and the callback url, which the seller opens to authorize the app; no other name in the code.
public class AuthorizationUrlRequest extends RequestHandler {

  @Override
  public void run(ServiceContext context) throws ProviderException {
    this.execute(context);
    StringBuilder url = new StringBuilder(this.input.get("authorize_url"));
    // State takes precedence over state when both are given.
    String state = ConfigReader.defaultIfEmpty(this.input.get("State"), this.input.get("state"));
    if (!ConfigReader.isNullOrEmpty(state)) {
      // '?' goes before the first query parameter and '&' once the url has one, e.g.
      // ...?client_id=x becomes ...?client_id=x&state=...
      url.append(url.indexOf("?") < 0 ? '?' : '&').append("state=").append(ConfigReader.urlEncode(state));
    }
    if (!ConfigReader.isNullOrEmpty(this.input.get("CallbackURL"))) {
      url.append(url.indexOf("?") < 0 ? '?' : '&').append("redirect_uri=").append(ConfigReader.urlEncode(this.input.get("CallbackURL")));
    }
    context.setOutput("URL", url.toString());
    context.pushRow();
  }
}
