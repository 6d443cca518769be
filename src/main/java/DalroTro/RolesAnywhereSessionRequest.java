/*
 * Builds a POST to the IAM Roles Anywhere sessions endpoint of a region. The request carries a
 * JSON body with the session duration and the three ARNs, and headers for the content type, the
 * request time and the PEM certificate. All of these are fixed in the constructor and read through
 * getters. send hands them to SessionRequestSender.
 */
package DalroTro;

import java.util.Hashtable;

public class RolesAnywhereSessionRequest {
    private final String method = "POST";
    private final String endpointUrl;
    private final String requestBody;
    private final Hashtable headers;

    public RolesAnywhereSessionRequest(
            String region,
            String pemBlock,
            DateTime datetime,
            int sessionDuration,
            String trustAnchorArn,
            String profileArn,
            String roleArn)
            throws ProviderException {
        // The four objects are checked for null, but region is not.
        Arguments.checkNotNull(pemBlock, "pemBlock");
        Arguments.checkNotNull(datetime, "datetime");
        Arguments.checkNotNull(trustAnchorArn, "trustAnchorArn");
        Arguments.checkNotNull(profileArn, "profileArn");
        Arguments.checkNotNull(roleArn, "roleArn");

        this.endpointUrl = ConfigReader.format("https://rolesanywhere.{0}.amazonaws.com/sessions", region);
        // durationSeconds is written as a bare number, while the three ARNs are quoted strings.
        this.requestBody =
                "{\"durationSeconds\": " + sessionDuration + ", \"profileArn\": \"" + profileArn +
                        "\", \"roleArn\": \"" + roleArn +
                        "\", \"trustAnchorArn\": \"" + trustAnchorArn + "\"}";

        this.headers = new Hashtable();
        this.headers.put("content-type", "application/json");
        // The time is formatted as date digits, T, time digits and Z, with no separators.
        this.headers.put("x-amz-date", datetime.format("yyyyMMdd'T'HHmmss'Z'"));
        this.headers.put("x-amz-x509", pemBlock);
    }

    public String getMethod() {
        return method;
    }

    public String getEndpointUrl() {
        return endpointUrl;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public Hashtable getHeaders() {
        return headers;
    }

    public String send(ConnectionSettings config)
            throws ProviderException {
        return SessionRequestSender.send(method, endpointUrl, requestBody, headers, config);
    }
}
