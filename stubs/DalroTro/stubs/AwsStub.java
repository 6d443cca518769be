package DalroTro.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AWS side of the stand-in (MarketplaceStub routes to it): the instance metadata service (IMDSv2 token, role name,
 * role credentials), IAM Roles Anywhere CreateSession (the X.509 signature checked with the certificate, which the
 * seed's trust anchor certificate must have signed), the EKS Pod Identity agent, DataZone's token exchange and
 * environment credentials, and the SigV4 check of SP-API calls when the seed's "aws" has "accessKeys": the signature is
 * computed from the request with the key's secret (a static key of the seed or a temporary one issued here).
 */
final class AwsStub {
  private static final DateTimeFormatter AMZ_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");
  private static final HexFormat HEX = HexFormat.of();
  private static final Pattern ENVIRONMENT = Pattern.compile("/v2/domains/([^/]+)/environments/([^/]+)/credentials");
  private static final Pattern AUTHORIZATION = Pattern.compile("(\\S+) Credential=([^/]+)/(\\d{8})/([^/]+)/([^/]+)/aws4_request, ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]+)");
  private final Map<String, Object> aws;
  private final Map<String, String[]> issued = new ConcurrentHashMap<>();
  private final Map<String, Instant> imdsTokens = new ConcurrentHashMap<>();
  private final Map<String, Instant> idTokens = new ConcurrentHashMap<>();
  private final long lifetime;

  /** A refused AWS call: its status, error code and message. */
  static final class Refused extends RuntimeException {
    final int status;
    final String code;

    Refused(int status, String code, String message) {
      super(message);
      this.status = status;
      this.code = code;
    }
  }

  @SuppressWarnings("unchecked")
  AwsStub(Map<String, Object> seed, long lifetime) {
    this.aws = seed.get("aws") instanceof Map ? (Map<String, Object>) seed.get("aws") : new LinkedHashMap<>();
    this.lifetime = lifetime;
  }

  /** The answer of an AWS credential endpoint, or null when the path is not one. */
  Object route(HttpExchange exchange, String method, String path, String body) {
    Headers headers = exchange.getRequestHeaders();
    if (method.equals("PUT") && path.equals("/latest/api/token")) {
      String ttlText = String.valueOf(headers.getFirst("X-aws-ec2-metadata-token-ttl-seconds"));
      int ttl = ttlText.matches("\\d{1,5}") ? Integer.parseInt(ttlText) : 0;
      if (ttl < 1 || ttl > 21600) throw new Refused(400, "InvalidInput", "X-aws-ec2-metadata-token-ttl-seconds must be 1 to 21600.");
      String token = "imds-" + UUID.randomUUID();
      imdsTokens.put(token, Instant.now().plusSeconds(ttl));
      return text(token);
    }
    if (method.equals("GET") && path.startsWith("/latest/meta-data/")) return metadata(headers, path.substring(18));
    if (method.equals("POST") && path.equals("/sessions")) return createSession(exchange, body);
    if (method.equals("GET") && path.equals("/v1/credentials")) {
      if (!String.valueOf(aws.get("podIdentityToken")).equals(headers.getFirst("Authorization"))) {
        throw new Refused(401, "AccessDeniedException", "The Pod Identity token is not valid.");
      }
      return credentials("AccessKeyId", "SecretAccessKey", "Token", "Expiration");
    }
    Map<String, Object> dataZone = map(aws.get("dataZone"));
    if (method.equals("POST") && path.equals("/token")) {
      Map<String, Object> request = map(Json.parse(body));
      if (!String.valueOf(dataZone.get("domainId")).equals(request.get("clientId"))
          || !list(dataZone.get("accessTokens")).contains(request.get("assertion"))) {
        throw new Refused(400, "invalid_grant", "The assertion is not valid for the client.");
      }
      String idToken = "idt-" + UUID.randomUUID();
      idTokens.put(idToken, Instant.now().plusSeconds(lifetime));
      return Map.of("idToken", idToken, "tokenType", "Bearer", "expiresIn", lifetime);
    }
    Matcher environment = ENVIRONMENT.matcher(path);
    if (method.equals("GET") && environment.matches()) {
      String bearer = String.valueOf(headers.getFirst("Authorization")).replaceFirst("^Bearer ", "");
      if (!idTokens.containsKey(bearer) || Instant.now().isAfter(idTokens.get(bearer))) throw new Refused(401, "UnauthorizedException", "The identity token is not valid.");
      if (!environment.group(1).equals(dataZone.get("domainId")) || !environment.group(2).equals(dataZone.get("environmentId"))) {
        throw new Refused(404, "ResourceNotFoundException", "Environment " + environment.group(2) + " of domain " + environment.group(1) + " not found.");
      }
      return credentials("accessKeyId", "secretAccessKey", "sessionToken", "expiration");
    }
    return null;
  }

  private Object metadata(Headers headers, String rest) {
    String token = headers.getFirst("X-aws-ec2-metadata-token");
    boolean tokenValid = token != null && imdsTokens.containsKey(token) && Instant.now().isBefore(imdsTokens.get(token));
    if ((token != null || Boolean.TRUE.equals(aws.get("imdsTokenRequired"))) && !tokenValid) throw new Refused(401, "Unauthorized", "Unauthorized");
    String role = (String) aws.get("instanceRole");
    // The listing names ami-id and instance-id, but requests for them get a 404 in this stub. The
    // EC2 metadata service returns values for both.
    if (rest.isEmpty()) return text("ami-id\niam/\ninstance-id\n");
    if (role == null) throw new Refused(404, "NotFound", "Not Found");
    if (rest.equals("iam/info")) {
      return Map.of("Code", "Success", "InstanceProfileArn", "arn:aws:iam::123456789012:instance-profile/" + role, "InstanceProfileId", "AIPA" + role.length());
    }
    if (rest.equals("iam/security-credentials") || rest.equals("iam/security-credentials/")) return text(role + "\n");
    if (!rest.equals("iam/security-credentials/" + role)) throw new Refused(404, "NotFound", "Not Found");
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("Code", "Success");
    answer.put("Type", "AWS-HMAC");
    answer.putAll(credentials("AccessKeyId", "SecretAccessKey", "Token", "Expiration"));
    return answer;
  }

  /** Roles Anywhere: the request signed with the key of the certificate it sends, the certificate signed by the trust anchor. */
  private Object createSession(HttpExchange exchange, String body) {
    Map<String, Object> anywhere = map(aws.get("rolesAnywhere"));
    Headers headers = exchange.getRequestHeaders();
    try {
      CertificateFactory factory = CertificateFactory.getInstance("X.509");
      X509Certificate certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(headers.getFirst("x-amz-x509"))));
      X509Certificate anchor = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(String.valueOf(anywhere.get("trustAnchorCertificate")).getBytes(StandardCharsets.US_ASCII)));
      certificate.checkValidity();
      certificate.verify(anchor.getPublicKey());
      Matcher auth = authorization(headers);
      if (!auth.group(2).equals(certificate.getSerialNumber().toString())) throw new Refused(403, "AccessDeniedException", "The credential is not the certificate's serial number.");
      Signature verifier = Signature.getInstance(auth.group(1).equals("AWS4-X509-RSA-SHA256") ? "SHA256withRSA" : "SHA256withECDSA");
      verifier.initVerify(certificate.getPublicKey());
      verifier.update(stringToSign(exchange, body, auth).getBytes(StandardCharsets.UTF_8));
      if (!verifier.verify(HEX.parseHex(auth.group(7)))) throw new Refused(403, "AccessDeniedException", "Signature validation failed.");
    } catch (Refused e) {
      throw e;
    } catch (Exception e) {
      throw new Refused(403, "AccessDeniedException", "Untrusted certificate or signature: " + e.getMessage());
    }
    Map<String, Object> request = map(Json.parse(body));
    if (!String.valueOf(request.get("trustAnchorArn")).equals(anywhere.get("trustAnchorArn")) || !String.valueOf(request.get("profileArn")).equals(anywhere.get("profileArn"))
        || !list(anywhere.get("roleArns")).contains(request.get("roleArn"))) {
      throw new Refused(403, "AccessDeniedException", "The trust anchor, profile or role is not valid.");
    }
    long duration = ((Number) request.getOrDefault("durationSeconds", 3600)).longValue();
    if (duration < 900 || duration > 43200) throw new Refused(400, "ValidationException", "durationSeconds must be 900 to 43200.");
    // The credentials expire after the stub's fixed lifetime, and the checked durationSeconds is
    // ignored. In IAM Roles Anywhere the session lasts the requested duration.
    Map<String, Object> keys = credentials("accessKeyId", "secretAccessKey", "sessionToken", "expiration");
    Map<String, Object> set = new LinkedHashMap<>();
    set.put("assumedRoleUser", Map.of("arn", request.get("roleArn") + "/session", "assumedRoleId", "AROA:" + UUID.randomUUID()));
    set.put("credentials", keys);
    set.put("packedPolicySize", 0);
    set.put("roleArn", request.get("roleArn"));
    set.put("sourceIdentity", "CN=rolesanywhere");
    return Map.of("credentialSet", List.of(set), "subjectArn", "arn:aws:rolesanywhere:us-east-1:123456789012:subject/" + UUID.randomUUID());
  }

  /** New temporary credentials under the names given, known to the signature check until they expire. */
  private Map<String, Object> credentials(String keyName, String secretName, String tokenName, String expiryName) {
    String key = "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
    String secret = UUID.randomUUID().toString();
    String token = "session-" + UUID.randomUUID();
    Instant expires = Instant.now().plusSeconds(lifetime);
    issued.put(key, new String[] {secret, token, expires.toString()});
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put(keyName, key);
    answer.put(secretName, secret);
    answer.put(tokenName, token);
    answer.put(expiryName, expires.toString());
    return answer;
  }

  /** SP-API calls: when the seed has AWS keys, a SigV4 signature made with a known key's secret over this request. */
  void checkSignature(HttpExchange exchange, String body) {
    if (list(aws.get("accessKeys")).isEmpty()) return;
    Headers headers = exchange.getRequestHeaders();
    Matcher auth = authorization(headers);
    String secret = null;
    for (Object each : list(aws.get("accessKeys"))) {
      if (auth.group(2).equals(map(each).get("accessKeyId"))) secret = String.valueOf(map(each).get("secretAccessKey"));
    }
    String[] temporary = issued.get(auth.group(2));
    if (temporary != null) {
      if (!temporary[1].equals(headers.getFirst("x-amz-security-token"))) throw new Refused(403, "InvalidToken", "The security token included in the request is invalid.");
      if (Instant.now().isAfter(Instant.parse(temporary[2]))) throw new Refused(403, "ExpiredToken", "The security token included in the request is expired");
      secret = temporary[0];
    }
    if (secret == null) throw new Refused(403, "InvalidClientTokenId", "The security token included in the request is invalid.");
    try {
      byte[] key = hmac(("AWS4" + secret).getBytes(StandardCharsets.UTF_8), auth.group(3));
      for (String part : new String[] {auth.group(4), auth.group(5), "aws4_request"}) key = hmac(key, part);
      if (!HEX.formatHex(hmac(key, stringToSign(exchange, body, auth))).equals(auth.group(7))) {
        throw new Refused(403, "InvalidSignature", "The request signature we calculated does not match the signature you provided.");
      }
    } catch (Refused e) {
      throw e;
    } catch (Exception e) {
      throw new Refused(403, "InvalidSignature", e.getMessage());
    }
  }

  private static Matcher authorization(Headers headers) {
    Matcher auth = AUTHORIZATION.matcher(String.valueOf(headers.getFirst("Authorization")));
    if (!auth.matches()) throw new Refused(403, "MissingAuthenticationToken", "The request is not signed.");
    List<String> signed = List.of(auth.group(6).split(";"));
    if (!signed.contains("host") || !signed.contains("x-amz-date")) throw new Refused(403, "IncompleteSignature", "host and x-amz-date must be signed.");
    Instant date = LocalDateTime.parse(String.valueOf(headers.getFirst("x-amz-date")), AMZ_DATE).toInstant(ZoneOffset.UTC);
    if (Duration.between(date, Instant.now()).abs().toMinutes() > 15) throw new Refused(403, "SignatureDoesNotMatch", "Signature expired: the request time is too far from now.");
    if (!auth.group(3).equals(headers.getFirst("x-amz-date").substring(0, 8))) throw new Refused(403, "SignatureDoesNotMatch", "The credential scope's date is not the request's date.");
    return auth;
  }

  /** The string to sign of the request: its canonical form over the signed headers, as SigV4 makes it. */
  private static String stringToSign(HttpExchange exchange, String body, Matcher auth) throws Exception {
    String rawQuery = exchange.getRequestURI().getRawQuery();
    List<String> pairs = new ArrayList<>();
    // Pairs are sorted as raw "name=value" strings, not by name and then value as SigV4 does, and
    // they are not encoded again. For names "a" and "a-b", this stub puts "a-b=1" first, because
    // '-' sorts before '='.
    if (rawQuery != null && !rawQuery.isEmpty()) for (String pair : rawQuery.split("&")) pairs.add(pair.contains("=") ? pair : pair + "=");
    Collections.sort(pairs);
    StringBuilder canonical = new StringBuilder(exchange.getRequestMethod()).append('\n').append(exchange.getRequestURI().getRawPath()).append('\n')
        .append(String.join("&", pairs)).append('\n');
    Map<String, String> signed = new TreeMap<>();
    // Header values are only trimmed, and only the first value of a repeated header is used. SigV4
    // collapses runs of spaces inside a value and joins repeated values with commas.
    for (String name : auth.group(6).split(";")) signed.put(name, String.valueOf(exchange.getRequestHeaders().getFirst(name)).trim());
    for (Map.Entry<String, String> header : signed.entrySet()) canonical.append(header.getKey()).append(':').append(header.getValue()).append('\n');
    canonical.append('\n').append(auth.group(6)).append('\n').append(HEX.formatHex(MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8))));
    return auth.group(1) + "\n" + exchange.getRequestHeaders().getFirst("x-amz-date") + "\n" + auth.group(3) + "/" + auth.group(4) + "/" + auth.group(5)
        + "/aws4_request\n" + HEX.formatHex(MessageDigest.getInstance("SHA-256").digest(canonical.toString().getBytes(StandardCharsets.UTF_8)));
  }

  private static byte[] hmac(byte[] key, String data) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, "HmacSHA256"));
    return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
  }

  private static byte[] text(String value) {
    return value.getBytes(StandardCharsets.UTF_8);
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> map(Object value) {
    return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
  }

  @SuppressWarnings("unchecked")
  private static List<Object> list(Object value) {
    return value instanceof List ? (List<Object>) value : new ArrayList<>();
  }
}
