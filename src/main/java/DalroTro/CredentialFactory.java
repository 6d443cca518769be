/*
 * Supplies a handler that gets temporary cloud credentials for a connection and publishes them on
 * the connection and in the service result. The handler copies the context properties into the
 * settings, sets UseOriginalCredentials, and applies the connection. It then branches on the
 * connection's authscheme. For AwsDataZoneIDC an access token is traded for credentials, for
 * EKSPodIdentity a pod identity provider is asked directly, and any other scheme goes to the
 * default helper unless bypassed. The factory's supports check uses the same helper, and it offers
 * no fallback handler.
 */
package DalroTro;

public class CredentialFactory implements ServiceFactory
{

  @Override
  public ServiceHandler createHandler()
  {
    return new CredentialHandler();
  }

  public static class CredentialHandler implements ServiceHandler {

	@Override
	public void handle(ServiceContext sctx) throws ProviderException
	{
		// The caller must have stored the connection under the "connection" attribute, since every
		// branch below reads it.
		ProviderConnection conn = (ProviderConnection)sctx.getAttribute("connection");
		
		ConnectionSettings setts = sctx.getSettings();
		
		ConfigReader.copyInto(sctx.getProperties(), setts, false);
		
		setts.set("UseOriginalCredentials", "true");
		AuthHelper.applyConnection(setts, conn);

		if (ConfigReader.equalsIgnoreCase("AwsDataZoneIDC", conn.get("authscheme")))
		{
			String domainId = ConnectionStringParser.getProperty((ConnectionBase) conn, "AWSDataZoneDomainId");			
			String accessToken = conn.get("oauthaccesstoken");

			// With no access token, a refresh status of 0 ends the call with no credentials set,
			// and any other status fails with error code 196612.
			if (ConfigReader.isNullOrEmpty(accessToken))
			{
				if ((TokenHelper.refreshStatus(conn) == 0))
				{
					return;				
				}
				else
				{
					throw ErrorUtil.build(new ErrorDetails.Builder().message("Something went wrong. Could not get OAuthAccessToken.").code(196612).build());
				}				
			}
			
			// The access token is first exchanged for an identity token. That token, with the
			// domain and environment ids, yields the temporary credentials.
			String identityToken = IdcCredentialProvider.exchangeToken(conn, accessToken, domainId);
			
			TemporaryCredentials temporaryCredentials = IdcCredentialProvider.fetchCredentials(conn, identityToken, ConnectionStringParser.getProperty((ConnectionBase) conn, "AWSDataZoneDomainId"), ConnectionStringParser.getProperty((ConnectionBase) conn, "AWSDataZoneEnvironmentId"));
			
			// Add the credentials to the connection
			conn.set("_accesskey", temporaryCredentials.accessKey);
			conn.set("_secretkey", temporaryCredentials.secretKey);
			conn.set("_sessiontoken", temporaryCredentials.sessionToken);
			conn.set("_expires", ConfigReader.longToString(temporaryCredentials.expires));
			
			// Remaining lifetime in the clock's units: expires 5,000,000 with now 3,200,000 gives
			// 1,800,000.
			long expiresIn = temporaryCredentials.expires - DateTime.getInstance().currentMillis();
			
			sctx.getResult().set("credentialsexpiresin", ConfigReader.longToString(expiresIn));
			
			// The four values are joined into one semicolon-separated string, in the same
			// key=value form used on the connection.
			sctx.getResult().set("credentialstoken", ConfigReader.format("_accesskey={0};_secretkey={1};_sessiontoken={2};_expires={3}", 
					new String[] {temporaryCredentials.accessKey, temporaryCredentials.secretKey, temporaryCredentials.sessionToken, ConfigReader.longToString(temporaryCredentials.expires)}));
			
			sctx.refresh();
						
		}
		else if (ConfigReader.equalsIgnoreCase("EKSPodIdentity", conn.get("authscheme"))) 
		{
			TemporaryCredentials temporaryCredentials = PodIdentityProvider.fetchCredentials(conn);
			
			// Add the credentials to the connection
			conn.set("_accesskey", temporaryCredentials.accessKey);
			conn.set("_secretkey", temporaryCredentials.secretKey);
			conn.set("_sessiontoken", temporaryCredentials.sessionToken);
			conn.set("_expires", ConfigReader.longToString(temporaryCredentials.expires));
			
			long expiresIn = temporaryCredentials.expires - DateTime.getInstance().currentMillis();
			
			sctx.getResult().set("credentialsexpiresin", ConfigReader.longToString(expiresIn));
			
			sctx.getResult().set("credentialstoken", ConfigReader.format("_accesskey={0};_secretkey={1};_sessiontoken={2};_expires={3}", 
					new String[] {temporaryCredentials.accessKey, temporaryCredentials.secretKey, temporaryCredentials.sessionToken, ConfigReader.longToString(temporaryCredentials.expires)}));
			
			sctx.refresh();
		}
		else 
		{
			// Only other schemes consult BypassTemporaryCreds, which defaults to false, to skip
			// the default handling.
			if (conn.getBoolean("BypassTemporaryCreds", false))
			{
				return;
			}

			AuthHelper.applyDefault(sctx, conn, setts);
		}
	}

	@Override
	public String describe() { return null; }
 }

  @Override
  public ServiceHandler getFallbackHandler() { return null; }

  @Override
  public boolean supports(ConnectionBase conn) { return AuthHelper.supports(conn); } }
