/*
 * Sets up OAuth 2.0 for a marketplace selling-partner connection. applyConnectionSettings picks
 * either the embedded app or a custom app from the configured credentials, then fixes the auth
 * type and version before the base handler runs. registerParameters exports the connection
 * parameters. configureOAuth loads the client credentials first, then sets the token endpoint and
 * a consent URL built by buildConsentUrl.
 */
package DalroTro;

import java.util.ArrayList;

public class AmazonOAuthHandler extends OAuthHandlerBase {

	@Override
	public void applyConnectionSettings(
		ServiceContext context, ProviderConnection configuration, ConnectionSettings settings)
		throws ProviderException
	{
		boolean hasAppId = !ConfigReader.isNullOrEmpty(configuration.get("AppId"));
		boolean hasClientId = !ConfigReader.isNullOrEmpty(configuration.get("oauthclientid"));
		boolean hasClientSecret = !ConfigReader.isNullOrEmpty(configuration.get("oauthclientsecret"));

		// The embedded app is used only when all three values are empty. If any one is given, all
		// three are required: with only AppId set, the check below throws.
		useEmbeddedApp = !hasAppId && !hasClientId && !hasClientSecret;

		if (!useEmbeddedApp) {
			if (!hasAppId || !hasClientId || !hasClientSecret) {
				throw OAuthErrors.configuration("You must provide OAuthClientId, OAuthClientSecret and AppId in order to use custom Amazon Marketplace Selling Partner App.");
			}
			// The default state is set only for the fixed callback URL and only when the context
			// has no state of its own.
			if(ConfigReader.equalsIgnoreCase(settings.get("CallbackUrl"), "https://oauth.connector.example/oauth/") && ConfigReader.isNullOrEmpty(context.getValue("state"))) {
				settings.set("state", OAuthDefaults.state);
			}
		}

		// These must be set before the base call so that it sees OAuth 2.0.
		authType = OAuthHandlerBase.AuthType.OAUTH2;
		settings.set("version", "2.0");
		super.applyConnectionSettings(context, configuration, settings);
	}

	@Override
	public void registerParameters() throws ProviderException {
		registerParameter("charset");
		registerParameter("AWSRegion");
		exportedSettings.put("ReportTypes", sourceSettings.get("ReportTypes"));
		registerParameter("SellerId");
		registerParameter("MarketPlace");
		registerParameter("IncludeReports");
		// ProcedurePooling falls back to "true" when the source value is empty.
		exportedSettings.put("ProcedurePooling", ConfigReader.defaultIfEmpty(this.sourceSettings.get("ProcedurePooling"), "true"));
	}

	protected static String buildConsentUrl(ProviderConnection configuration, ConnectionSettings settings) throws ProviderException {
		String marketPlace = configuration.get("MarketPlace");
		// The Schema setting picks the host: VendorCentral uses the vendor host for the
		// marketplace, and any other value uses the seller host.
		String urlPrefix = ConfigReader.format("https://{0}/apps/authorize/consent", 
			ConfigReader.equalsIgnoreCase(configuration.get("Schema"), "VendorCentral") ? MarketplaceRequestHandler.getVendorCentralHost(marketPlace) : MarketplaceRequestHandler.getSellerCentralHost(marketPlace));

		ArrayList params = new ArrayList();

		// Draft apps get version=beta, placed ahead of application_id.
		if (ConfigReader.equalsIgnoreCase(configuration.get("OAuthAppStatus"), "Draft")) {
			params.add(new QueryParameter("version", "beta"));
		}

		// A configured AppId wins, otherwise the application_id setting is used.
		String appId = ConfigReader.defaultIfEmpty(configuration.get("AppId"), settings.get("application_id"));
		params.add(new QueryParameter("application_id", appId));

		return urlPrefix + ConnectionStringParser.toQueryString(params);
	}

	public static void configureOAuth(ServiceContext context, ConnectionSettings settings) throws ProviderException 
	{
		new CredentialStore(context, settings, "oauthclient", "OAuthClientLocation", 
			"oauthclientid", 
			"oauthclientsecret",
			"AppId")
			.addAliases("clientId", "client_id")
			.addAliases("clientSecret", "client_secret")
			.addAliases("partnerAppId", "application_id")
			.load();

		settings.set("access_token_url", "https://api.amazon.com/auth/o2/token");
		// This runs after load() so the application_id fallback is already filled.
		settings.set("authorize_url", buildConsentUrl((ProviderConnection) context.getObject("connection"), settings));
	}

}
