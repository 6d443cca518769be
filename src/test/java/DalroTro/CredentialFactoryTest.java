package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import DalroTro.stubs.MarketplaceStub;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// AWS signing of SP-API calls through JDBC against the stand-in, which checks each SigV4 signature, with each
// credential source of CredentialFactory: static keys, the instance role, Roles Anywhere, EKS Pod Identity, DataZone.
class CredentialFactoryTest {
  static final String TOKEN = "Atza|aws-test";
  static final String ANCHOR = "arn:aws:rolesanywhere:us-east-1:123456789012:trust-anchor/ta1";
  static final String PROFILE = "arn:aws:rolesanywhere:us-east-1:123456789012:profile/p1";
  static final String ROLE = "arn:aws:iam::123456789012:role/marketplace";
  static MarketplaceStub stub;
  static Path dir;

  static String seed(String anchorPem, boolean withRole) {
    return "{\"sellerId\":\"S1\",\"accessTokens\":[\"" + TOKEN + "\"],\"orders\":[" + order(1) + "," + order(2) + "],"
        + "\"aws\":{\"accessKeys\":[{\"accessKeyId\":\"AKIDSTATIC\",\"secretAccessKey\":\"s3cret\"}],\"imdsTokenRequired\":true,"
        + (withRole ? "\"instanceRole\":\"marketplace-role\"," : "") + "\"podIdentityToken\":\"pod-token\","
        + "\"dataZone\":{\"domainId\":\"dzd_1\",\"environmentId\":\"env1\",\"accessTokens\":[\"" + TOKEN + "\"]},"
        + "\"rolesAnywhere\":{\"trustAnchorArn\":\"" + ANCHOR + "\",\"profileArn\":\"" + PROFILE + "\",\"roleArns\":[\"" + ROLE + "\"],"
        + "\"trustAnchorCertificate\":\"" + anchorPem.replace("\n", "\\n") + "\"}}}";
  }

  static String order(int n) {
    return "{\"AmazonOrderId\":\"O" + n + "\",\"PurchaseDate\":\"2026-10-0" + n + "T00:00:00Z\",\"LastUpdateDate\":\"2026-10-0" + n + "T00:00:00Z\",\"OrderStatus\":\"Shipped\","
        + "\"MarketplaceId\":\"ATVPDKIKX0DER\",\"OrderItems\":[]}";
  }

  @BeforeAll
  static void start() throws Exception {
    dir = Files.createTempDirectory("aws");
    stub = MarketplaceStub.start(0, seed(certificate("RSA", "anchor"), true));
    certificate("EC", "other");
  }

  @AfterAll
  static void stop() throws Exception {
    stub.stop();
    for (Path file : Files.list(dir).toArray(Path[]::new)) Files.delete(file);
    Files.delete(dir);
  }

  /** A self-signed certificate and its key (PEM files name.crt and name.key); the certificate's PEM. */
  static String certificate(String algorithm, String name) throws Exception {
    X509Cert certificate = CmsEncryptingStreamTest.certificate(algorithm, name);
    String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate.getEncoded()) + "\n-----END CERTIFICATE-----\n";
    Files.write(dir.resolve(name + ".crt"), pem.getBytes(StandardCharsets.US_ASCII));
    Files.write(dir.resolve(name + ".key"), ("-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(certificate.getPrivateKey().getEncoded())
        + "\n-----END PRIVATE KEY-----\n").getBytes(StandardCharsets.US_ASCII));
    return pem;
  }

  /** The order ids that SELECT gives over a connection with the properties (novalidation: AuthScheme and its values are no listed properties). */
  static List<String> orders(MarketplaceStub server, String properties) throws Exception {
    String url = "jdbc:amazonmarketplace:novalidation:URL=http://127.0.0.1:" + server.getPort() + ";OAuthAccessToken=" + TOKEN + properties;
    try (Connection c = DriverManager.getConnection(url)) {
      return StandIn.rows(c, "SELECT AmazonOrderId FROM Orders ORDER BY AmazonOrderId");
    }
  }

  static String refused(MarketplaceStub server, String properties) {
    return assertThrows(SQLException.class, () -> orders(server, properties)).getMessage();
  }

  @Test
  void staticKeysSignEveryCallAndAWrongSecretIsRefused() throws Exception {
    assertEquals(List.of("O1", "O2"), orders(stub, ";AWSAccessKey=AKIDSTATIC;AWSSecretKey=s3cret"));
    assertTrue(refused(stub, ";AWSAccessKey=AKIDSTATIC;AWSSecretKey=wrong").contains("signature we calculated does not match"));
    assertTrue(refused(stub, ";AWSAccessKey=AKIDOTHER;AWSSecretKey=s3cret").contains("security token included in the request is invalid"));
    assertTrue(refused(stub, "").contains("The request is not signed"));
    assertTrue(refused(stub, ";AWSAccessKey=AKIDSTATIC").contains("AWSAccessKey and AWSSecretKey must both be set"));
  }

  @Test
  void instanceRoleCredentialsComeFromTheMetadataServiceWithAnImdsV2Token() throws Exception {
    assertEquals(List.of("O1", "O2"), orders(stub, ";AuthScheme=AwsEC2Roles"));
  }

  @Test
  void credentialsAreKeptWhileValidForFiveMinutesAndFetchedAgainAfter() throws Exception {
    assertEquals(1, tokenRequests(stub));
    MarketplaceStub shortLived = MarketplaceStub.start(0, seed(new String(Files.readAllBytes(dir.resolve("anchor.crt"))), true)
        .replace("{\"sellerId\"", "{\"tokenLifetime\":120,\"sellerId\""));
    try {
      assertEquals(2, tokenRequests(shortLived));
    } finally {
      shortLived.stop();
    }
  }

  /** How many IMDSv2 tokens two SELECTs on one instance-role connection ask for. */
  static long tokenRequests(MarketplaceStub server) throws Exception {
    Path log = dir.resolve("imds.log");
    String url = "jdbc:amazonmarketplace:novalidation:URL=http://127.0.0.1:" + server.getPort() + ";OAuthAccessToken=" + TOKEN
        + ";AuthScheme=AwsEC2Roles;Verbosity=2;LogFile=" + log;
    try (Connection c = DriverManager.getConnection(url)) {
      for (int i = 0; i < 2; i++) c.createStatement().executeQuery("SELECT AmazonOrderId FROM Orders").close();
    }
    long count = Files.readAllLines(log).stream().filter(line -> line.contains("PUT http://127.0.0.1:" + server.getPort() + "/latest/api/token")).count();
    Files.delete(log);
    return count;
  }

  @Test
  void anInstanceWithoutRoleGivesTheRoleError() throws Exception {
    MarketplaceStub noRole = MarketplaceStub.start(0, seed(new String(Files.readAllBytes(dir.resolve("anchor.crt"))), false));
    try {
      assertTrue(refused(noRole, ";AuthScheme=AwsEC2Roles").contains("Please make sure a Role is configured"));
    } finally {
      noRole.stop();
    }
  }

  @Test
  void rolesAnywhereSessionIsSignedWithTheCertificateKey() throws Exception {
    String common = ";AuthScheme=AwsIAMRolesAnywhere;AWSTrustAnchorARN=" + ANCHOR + ";AWSProfileARN=" + PROFILE + ";AWSRoleARN=" + ROLE;
    assertEquals(List.of("O1", "O2"), orders(stub, common + ";AWSCertificate=" + dir.resolve("anchor.crt") + ";AWSPrivateKey=" + dir.resolve("anchor.key")));
    // a certificate the trust anchor did not sign (an EC key: ECDSA signing) is refused
    assertTrue(refused(stub, common + ";AWSCertificate=" + dir.resolve("other.crt") + ";AWSPrivateKey=" + dir.resolve("other.key")).contains("Untrusted"));
    // the role must be one the profile allows
    String role = refused(stub, common.replace("role/marketplace", "role/other") + ";AWSCertificate=" + dir.resolve("anchor.crt")
        + ";AWSPrivateKey=" + dir.resolve("anchor.key"));
    assertTrue(role.contains("role is not valid") && role.contains("The request to http://127.0.0.1:" + stub.getPort() + "/sessions failed"), role);
  }

  @Test
  void eksPodIdentityAsksTheAgentWithTheTokenFile() throws Exception {
    Path tokenFile = Files.write(dir.resolve("pod-token"), "pod-token\n".getBytes(StandardCharsets.UTF_8));
    assertEquals(List.of("O1", "O2"), orders(stub, ";AuthScheme=EKSPodIdentity;AWS_CONTAINER_AUTHORIZATION_TOKEN_FILE=" + tokenFile));
    assertTrue(refused(stub, ";AuthScheme=EKSPodIdentity;AWS_CONTAINER_AUTHORIZATION_TOKEN=bad").contains("Pod Identity token is not valid"));
  }

  @Test
  void dataZoneIdcExchangesTheAccessTokenForEnvironmentCredentials() throws Exception {
    String dataZone = ";AuthScheme=AwsDataZoneIDC;AWSDataZoneDomainId=dzd_1";
    assertEquals(List.of("O1", "O2"), orders(stub, dataZone + ";AWSDataZoneEnvironmentId=env1"));
    assertTrue(refused(stub, dataZone + ";AWSDataZoneEnvironmentId=env2").contains("Environment env2 of domain dzd_1 not found"));
  }

  @Test
  void assumedRoleCredentialsReadTheFirstSetAndTheTopLevelSubject() throws Exception {
    AssumedRoleCredentials full = AssumedRoleCredentials.parse("{\"credentialSet\":[{\"credentials\":{\"accessKeyId\":\"K1\","
        + "\"secretAccessKey\":\"S1\",\"sessionToken\":\"T1\",\"expiration\":\"2026-12-12T10:00:00Z\"},\"roleArn\":\"R1\"},"
        + "{\"credentials\":{\"accessKeyId\":\"K2\"}}],\"subjectArn\":\"subject\"}");
    assertEquals("K1", full.getAccessKeyId());
    assertEquals("T1", full.getSessionToken());
    assertEquals("R1", full.getRoleArn());
    assertEquals(DateTime.parse("2026-12-12T10:00:00Z").getMillis(), full.getExpiration().getMillis());
    AssumedRoleCredentials bare = AssumedRoleCredentials.parse("{\"credentialSet\":[{\"credentials\":{\"accessKeyId\":\"K\"}}]}");
    assertNull(bare.getSecretAccessKey());
    assertNull(bare.getExpiration());
    assertThrows(ProviderException.class, () -> AssumedRoleCredentials.parse("{not json"));
  }
}
