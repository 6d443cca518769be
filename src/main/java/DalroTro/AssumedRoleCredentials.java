/*
 * Turns a JSON credential response into an immutable credential record. parse reads one value per
 * field from a DOM-built JsonParser, taking the credential fields from element [1] of
 * credentialSet and subjectArn from the top level, then hands them all to the constructor; the
 * instance then exposes some of those values through getters.
 */
package DalroTro;

public class AssumedRoleCredentials {
   private final String arn;
   private final String assumedRoleId;
   private final String accessKeyId;
   private final String secretAccessKey;
   private final String sessionToken;
   private final DateTime expiration;
   /**
    * Set by parse from packedPolicySize, with -1 given to ConfigReader.parseInt as the fallback.
    */
   private final int packedPolicySize;
   private final String roleArn;
   private final String sourceIdentity;
   private final String subjectArn;

   public AssumedRoleCredentials(String arn, String assumedRoleId, String accessKeyId, String secretAccessKey, String sessionToken, DateTime expiration, int packedPolicySize, String roleArn, String sourceIdentity, String subjectArn) {
      this.arn = arn;
      this.assumedRoleId = assumedRoleId;
      this.accessKeyId = accessKeyId;
      this.secretAccessKey = secretAccessKey;
      this.sessionToken = sessionToken;
      this.expiration = expiration;
      this.packedPolicySize = packedPolicySize;
      this.roleArn = roleArn;
      this.sourceIdentity = sourceIdentity;
      this.subjectArn = subjectArn;
   }

   /**
    * A JsonException from parsing is rethrown as a ProviderException through ExceptionConverter; a
    * missing path never fails, it only leaves that field null.
    */
   public static AssumedRoleCredentials parse(String jsonStr) throws ProviderException {
      JsonParser stsJson = new JsonParser();
      stsJson.setBuildDom(true);
      stsJson.config("StringProcessingOptions=1");
      stsJson.setXPath("/json/message");
      stsJson.setInputData(jsonStr);

      try {
         stsJson.parse();
      } catch (JsonException e) {
         throw ExceptionConverter.convert(e);
      }

      String arn = readField(stsJson, "/json/credentialSet/[1]/assumedRoleUser/arn");
      String assumedRoleId = readField(stsJson, "/json/credentialSet/[1]/assumedRoleUser/assumedRoleId");
      String keyId = readField(stsJson, "/json/credentialSet/[1]/credentials/accessKeyId");
      String secretAccessKey = readField(stsJson, "/json/credentialSet/[1]/credentials/secretAccessKey");
      String sessionToken = readField(stsJson, "/json/credentialSet/[1]/credentials/sessionToken");
      String expiration = readField(stsJson, "/json/credentialSet/[1]/credentials/expiration");
      // Expiration stays null when the response has none, so getExpiration can return null;
      // DateTime.parse runs only on a present value.
      DateTime expirationTime = null;
      if (expiration != null) {
         expirationTime = DateTime.parse(expiration);
      }

      int packedPolicySize = ConfigReader.parseInt(readField(stsJson, "/json/credentialSet/[1]/packedPolicySize"), -1);
      String roleArn = readField(stsJson, "/json/credentialSet/[1]/roleArn");
      String sourceIdentity = readField(stsJson, "/json/credentialSet/[1]/sourceIdentity");
      // Unlike the other fields, subjectArn sits directly under the JSON root rather than inside
      // credentialSet.
      String subjectArn = readField(stsJson, "/json/subjectArn");
      return new AssumedRoleCredentials(arn, assumedRoleId, keyId, secretAccessKey, sessionToken, expirationTime, packedPolicySize, roleArn, sourceIdentity, subjectArn);
   }

   public String getAccessKeyId() {
      return this.accessKeyId;
   }

   public String getSecretAccessKey() {
      return this.secretAccessKey;
   }

   public String getSessionToken() {
      return this.sessionToken;
   }

   public DateTime getExpiration() {
      return this.expiration;
   }

   public String getRoleArn() {
      return this.roleArn;
   }

   /**
    * Yields the parser's current value when hasXPath accepts the path and null otherwise, so
    * absent keys map to null instead of raising.
    */
   private static String readField(JsonParser stsJson, String path) {
      return stsJson.hasXPath(path) ? stsJson.getValue() : null;
   }
}
