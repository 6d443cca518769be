package DalroTro;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * The AWS credential sources of a connection, as CredentialFactory runs them: AuthScheme AwsEC2Roles (the instance
 * role, InstanceCredentialsProvider), AwsIAMRolesAnywhere (IAM Roles Anywhere with AWSCertificate, AWSPrivateKey,
 * AWSTrustAnchorARN, AWSProfileARN, AWSRoleARN, AWSSessionDuration), AwsDataZoneIDC and EKSPodIdentity, else the
 * static keys AWSAccessKey, AWSSecretKey, AWSSessionToken. The credentials got are the connection's "_accesskey",
 * "_secretkey", "_sessiontoken" and "_expires" (milliseconds), which AmazonRequest.signRequest signs with.
 */
public class AuthHelper {
  /**
   * These are the schemes that take credentials other than the static keys; supports matches them
   * without case.
   */
  static final String[] SCHEMES = {"AwsEC2Roles", "AwsIAMRolesAnywhere", "AwsDataZoneIDC", "EKSPodIdentity"};
  static final String[] NAMES = {"AWSAccessKey", "AWSSecretKey", "AWSSessionToken"};
  /** AWSRegion's names and their region codes. */
  static final String[] REGIONS = {"OHIO", "us-east-2", "NORTHERNVIRGINIA", "us-east-1", "NORTHERNCALIFORNIA", "us-west-1",
      "OREGON", "us-west-2", "CAPETOWN", "af-south-1", "HONGKONG", "ap-east-1", "TAIPEI", "ap-east-2", "HYDERABAD", "ap-south-2",
      "JAKARTA", "ap-southeast-3", "MALAYSIA", "ap-southeast-5", "MELBOURNE", "ap-southeast-4", "MUMBAI", "ap-south-1",
      "OSAKA", "ap-northeast-3", "SEOUL", "ap-northeast-2", "SINGAPORE", "ap-southeast-1", "SYDNEY", "ap-southeast-2",
      "THAILAND", "ap-southeast-7", "TOKYO", "ap-northeast-1", "CENTRAL", "ca-central-1", "CALGARY", "ca-west-1",
      "BEIJING", "cn-north-1", "NINGXIA", "cn-northwest-1", "FRANKFURT", "eu-central-1", "IRELAND", "eu-west-1",
      "LONDON", "eu-west-2", "MILAN", "eu-south-1", "PARIS", "eu-west-3", "SPAIN", "eu-south-2", "STOCKHOLM", "eu-north-1",
      "ZURICH", "eu-central-2", "TELAVIV", "il-central-1", "MEXICOCENTRAL", "mx-central-1", "BAHRAIN", "me-south-1",
      "UAE", "me-central-1", "SAOPAULO", "sa-east-1", "GOVCLOUDEAST", "us-gov-east-1", "GOVCLOUDWEST", "us-gov-west-1",
      "ISOLATEDUSEAST", "us-iso-east-1", "ISOLATEDUSEASTB", "us-isob-east-1", "ISOLATEDUSEASTF", "us-isof-east-1",
      "ISOLATEDUSSOUTHF", "us-isof-south-1", "ISOLATEDUSWEST", "us-iso-west-1", "ISOLATEDEUWEST", "eu-isoe-west-1"};

  /** Whether the connection signs its calls with AWS credentials: it names AWS keys or an AWS AuthScheme. */
  public static boolean supports(ProviderConnection conn) {
    // Either static keys or a named scheme is enough, so keys alone sign even without an
    // AuthScheme.
    return !ConfigReader.isNullOrEmpty(conn.get("AWSAccessKey")) || ConfigReader.containsIgnoreCase(SCHEMES, conn.get("AuthScheme"));
  }

  /**
   * The connection's values into the settings (those already set stay); unless UseOriginalCredentials is set, the
   * temporary credentials the connection holds stand for the configured keys.
   */
  public static void applyConnection(ConnectionSettings setts, ProviderConnection conn) {
    ConfigReader.copySettings(conn.getSettings(), setts, false);
    if (!ConfigReader.parseBoolean(setts.get("UseOriginalCredentials"), false) && !ConfigReader.isNullOrEmpty(conn.get("_accesskey"))) {
      setts.set("AWSAccessKey", conn.get("_accesskey"));
      setts.set("AWSSecretKey", conn.get("_secretkey"));
      setts.set("AWSSessionToken", conn.get("_sessiontoken"));
    }
  }

  /** The credentials of the instance role, of Roles Anywhere or the static keys, put on the connection. */
  public static void applyDefault(ServiceContext sctx, ProviderConnection conn, ConnectionSettings setts) throws ProviderException {
    String scheme = setts.get("AuthScheme");
    TemporaryCredentials credentials;
    if (ConfigReader.equalsIgnoreCase(scheme, "AwsEC2Roles")) {
      InstanceCredentialsProvider provider = new InstanceCredentialsProvider();
      provider.addCredentials(conn, setts);
      credentials = provider.getCredentials();
    } else if (ConfigReader.equalsIgnoreCase(scheme, "AwsIAMRolesAnywhere")) {
      credentials = rolesAnywhere(setts);
    } else {
      // Every other scheme lands here, AwsDataZoneIDC and EKSPodIdentity included, and needs the
      // static keys.
      if (ConfigReader.isNullOrEmpty(setts.get("AWSAccessKey")) || ConfigReader.isNullOrEmpty(setts.get("AWSSecretKey"))) {
        throw CredentialErrors.create("AWSAccessKey and AWSSecretKey must both be set to sign requests with AWS keys.");
      }
      // Static keys never expire: Long.MAX_VALUE keeps ensureCredentials from fetching again.
      credentials = new TemporaryCredentials(setts.get("AWSAccessKey"), setts.get("AWSSecretKey"), setts.get("AWSSessionToken"), Long.MAX_VALUE);
    }
    conn.set("_accesskey", credentials.accessKey);
    conn.set("_secretkey", credentials.secretKey);
    conn.set("_sessiontoken", credentials.sessionToken);
    // Stored as text; ensureCredentials trusts it only when it is all digits.
    conn.set("_expires", ConfigReader.longToString(credentials.expires));
  }

  /** Runs CredentialFactory's handler for the connection when it signs with AWS and holds no credentials valid for five more minutes. */
  public static void ensureCredentials(ProviderConnection conn) throws ProviderException {
    CredentialFactory factory = new CredentialFactory();
    // Connections that CredentialFactory does not support are left as they are.
    if (!(conn instanceof ConnectionBase) || !factory.supports((ConnectionBase) conn)) return;
    // Locked per connection, so two statements on it do not both fetch. The second sees the
    // first's credentials and returns.
    synchronized (conn) {
      String expires = conn.get("_expires");
      // A missing or non-numeric expiry also leads to a fetch, as does one within 300000 ms of
      // now.
      if (!ConfigReader.isNullOrEmpty(conn.get("_accesskey")) && expires != null && expires.matches("\\d+")
          && Long.parseLong(expires) > System.currentTimeMillis() + 300000) return;
      ItemOperations operations = new ItemOperations(new ExecutionContext(null, null, null, null));
      operations.setObject("connection", conn);
      operations.queryOperation(context -> factory.createHandler().handle(context), null);
    }
  }

  /** The region code of an AWSRegion name (a code stays as it is). */
  public static String regionCode(String region) {
    // REGIONS holds pairs, name then code, hence the step of 2; e.g. OREGON gives us-west-2.
    for (int i = 0; i < REGIONS.length; i += 2) {
      if (REGIONS[i].equalsIgnoreCase(region)) return REGIONS[i + 1];
    }
    // Unknown names pass through lower-cased, so an AWS code works as well. A missing region falls
    // back to us-east-1.
    return ConfigReader.isNullOrEmpty(region) ? "us-east-1" : region.toLowerCase();
  }

  /** A CreateSession of IAM Roles Anywhere, signed with the certificate's private key: the role's credentials. */
  static TemporaryCredentials rolesAnywhere(ConnectionSettings setts) throws ProviderException {
    try {
      X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(pem(setts, "AWSCertificate")));
      byte[] keyBytes = pem(setts, "AWSPrivateKey");
      PrivateKey key = KeyFactory.getInstance(certificate.getPublicKey().getAlgorithm()).generatePrivate(new PKCS8EncodedKeySpec(
          Base64.getMimeDecoder().decode(new String(keyBytes, StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----", ""))));
      // The same region code serves both the request and the signature.
      String region = regionCode(setts.get("AWSRegion"));
      // One timestamp for both the request and its signature, so they agree.
      DateTime now = DateTime.now();
      RolesAnywhereSessionRequest session = new RolesAnywhereSessionRequest(region, Base64.getEncoder().encodeToString(certificate.getEncoded()),
          now, ConfigReader.parseInt(setts.get("AWSSessionDuration"), 3600), setts.get("AWSTrustAnchorARN"), setts.get("AWSProfileARN"), setts.get("AWSRoleARN"));
      session.getHeaders().put("authorization", RequestSigner.signWithCertificate("rolesanywhere", certificate, key, now, region,
          session.getMethod(), BaseRequest.redirect(session.getEndpointUrl(), setts.get("URL")), session.getHeaders(), session.getRequestBody()));
      AssumedRoleCredentials role = AssumedRoleCredentials.parse(session.send(setts));
      // A missing Expiration counts as never expiring.
      return new TemporaryCredentials(role.getAccessKeyId(), role.getSecretAccessKey(), role.getSessionToken(),
          role.getExpiration() == null ? Long.MAX_VALUE : role.getExpiration().getMillis());
    } catch (java.security.GeneralSecurityException | java.io.IOException e) {
      // Certificate, key and file errors all surface as one credential error carrying their
      // message.
      throw CredentialErrors.create("The Roles Anywhere certificate or key cannot be read: " + ConfigReader.getErrorMessage(e));
    }
  }

  /** The PEM text of the setting: the text itself, or the file it names. */
  private static byte[] pem(ConnectionSettings setts, String name) throws java.io.IOException, ProviderException {
    String value = setts.get(name);
    if (ConfigReader.isNullOrEmpty(value)) throw CredentialErrors.create("AwsIAMRolesAnywhere needs " + name + ".");
    return value.contains("-----BEGIN") ? value.getBytes(StandardCharsets.US_ASCII) : Files.readAllBytes(Paths.get(value));
  }
}
