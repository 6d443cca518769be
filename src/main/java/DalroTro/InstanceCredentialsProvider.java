package DalroTro;

/**
 * Gets credentials from the EC2 instance metadata service.
 */
public class InstanceCredentialsProvider extends BaseCredentialsProvider {
    // retrieve the role from Amazon
    @Override
    public void addCredentials(ProviderConnection connection, ConnectionSettings config)
            throws ProviderException {
        // The token header name is listed before it is set so it is carried on every later request
        // from this object.
        MetadataRequest metaDataReq = new MetadataRequest(config, connection.getLogger());
        addDefaults(metaDataReq);
        metaDataReq.getHeaderNames().add("X-aws-ec2-metadata-token");

        // Probes IMDSv1 first; the IMDSv2 token is fetched only when a tokenless request fails.
        if (!canFetchWithoutToken(connection, config)) {
            // May be null when the token call failed; it is still sanitized and set.
            String imdsV2Token = fetchImdsV2Token(connection, config);
            // Add IMDSv2 Token header
            metaDataReq.setHeader("X-aws-ec2-metadata-token", ConfigReader.sanitizeHeader(imdsV2Token));
        } // else - We got it without the IMDSv2 Token header.

        // Trimmed because the metadata response may end with a newline, which would corrupt the
        // URL.
        String roleName = ConfigReader.trimValue(fetchRoleName(metaDataReq));

        metaDataReq.setDirect(true);
        metaDataReq.setUrl("http://169.254.169.254/latest/meta-data/iam/security-credentials/"
                + roleName);

        // The final GET's response supplies the credentials; the last argument differs from the
        // earlier calls.
        execute(metaDataReq, "GET", null, null, true);
    }

    /**
     * Test if we can get access to the EC2 metadata service without a token (IMDSv1).
     * @return Return true if it can, else false.
     */
    private static boolean canFetchWithoutToken(ProviderConnection connection, ConnectionSettings config) throws ProviderException {
        // ping the main metadata endpoint without the IMDSv2 token header.
        MetadataRequest testReq = new MetadataRequest(config, connection.getLogger());
        testReq.setUrl("http://169.254.169.254/latest/meta-data/");
        try {
            MetadataClient client = new MetadataClient(testReq);
            // Any response counts as success; only a ProviderException means a token is required.
            client.fetch();
            // if we're getting a response, then we can fetch without the IMDSv2 token header
        } catch (ProviderException e) {
            String message = ConfigReader.exceptionMessage(e);
            connection.getLogger().log(1, LogCategory.CREDENTIALS,
                    ConfigReader.formatMessage("Error retrieving instance metadata without a token: {0}.", message));
            return false;
        }
        return true;
    }

    /**
     * Fetch the IMDSv2 token if available to use in subsequent requests.
     *
     * @return Will return the token if fetched, else null will be returned on silent error/failure.
     */
    private String fetchImdsV2Token(ProviderConnection connection, ConnectionSettings config) {
        try {
            connection.getLogger().log(2, LogCategory.CREDENTIALS, "Attempting to retrieve an IMDSv2 Metadata Token.");
            MetadataRequest tokenReq = new MetadataRequest(config, connection.getLogger());
            // The token lives 300 seconds, enough for the few calls of one credential lookup.
            tokenReq.setHeader("X-aws-ec2-metadata-token-ttl-seconds", "300");
            tokenReq.setDirect(true);
            tokenReq.setUrl("http://169.254.169.254/latest/api/token");
            // Errors are logged and yield null rather than thrown, so the caller still tries its
            // requests.
            return execute(tokenReq, "PUT", null, null, false);
        } catch (ProviderException ex) {
            connection.getLogger().log(1, LogCategory.CREDENTIALS,
                    "Error getting IMDSv2 Metadata Token: " + ConfigReader.exceptionMessage(ex));
            return null;
        }
    }

    private String fetchRoleName(MetadataRequest metaDataReq) throws ProviderException {
        String roleName = null;

        try {
            metaDataReq.setUrl("http://169.254.169.254" +
                    "/latest/meta-data/iam/security-credentials");

            // A failure here falls back to the instance profile ARN.
            roleName = execute(metaDataReq, "GET", null, null, false);
        } catch (Exception e) {
            // fall back to the instance profile information
            String resp;
            try {
                metaDataReq.setUrl("http://169.254.169.254" +
                        "/latest/meta-data/iam/info");

                resp = execute(metaDataReq, "GET", null, null, false);
            } catch (Exception ex) {
                throw CredentialErrors.create(
                        "Unable to get Amazon EC2 credentials. Please make sure a Role is configured.");
            }

            // A blank or non-object reply is treated as no role configured.
            if (ConfigReader.isBlank(resp) || !resp.trim().startsWith("{")) {
                throw CredentialErrors.create(
                        "Unable to get Amazon EC2 credentials. Please make sure a Role is configured.");
            }

            JsonReader json = new JsonReader();
            json.setSource(resp);
            json.validate();
            if (!json.hasPath("/json/InstanceProfileArn")) {
                throw CredentialErrors.create(
                        "Unable to get Amazon EC2 credentials. Please make sure a Role is configured.");
            }

            // Reads the value positioned by the hasPath check above.
            Object value = json.getCurrentValue();
            String roleArn = ConfigReader.asText(value, true);
            // take the name after the last '/' of the instance profile ARN
            roleName = roleArn.substring(roleArn.lastIndexOf('/') + 1);
        }

        return roleName;
    }
}
