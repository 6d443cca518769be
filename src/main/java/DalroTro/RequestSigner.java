/*
 * Builds AWS Signature Version 4 Authorization values. sign and signWithCertificate both start
 * from canonicalRequest, which returns the canonical request text and the semicolon-joined signed
 * header names. stringToSign then hashes that text together with the timestamp and the credential
 * scope. sign signs the result with an HMAC-SHA256 key derived from the secret, while
 * signWithCertificate signs the same string with an RSA or ECDSA private key. Any exception raised
 * inside either try block is rethrown as a ProviderException.
 */
package DalroTro;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// AWS Signature Version 4: the Authorization header value for a request, signed with an access key and secret for
// a service and region (HMAC-SHA256 of the JDK); the host and every header of the request are signed.
public class RequestSigner {

  public static String sign(String service, String accessKey, String secretKey, DateTime timestamp, String region,
      String method, String url, Map<String, String> headers, String body) throws ProviderException {
    try {
      String[] canonical = canonicalRequest(method, url, headers, body);
      String day = timestamp.format("yyyyMMdd");
      String scope = day + "/" + region + "/" + service + "/aws4_request";
      // The signing key is a chain of HMACs: "AWS4" plus the secret keys an HMAC of the day, and
      // that output keys the HMAC of the region, then the service, then "aws4_request".
      byte[] key = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), day);
      key = hmac(hmac(hmac(key, region), service), "aws4_request");
      // canonical[1] is the list of signed header names, and canonical[0] is the request text that
      // stringToSign hashes.
      return "AWS4-HMAC-SHA256 Credential=" + accessKey + "/" + scope + ", SignedHeaders=" + canonical[1]
          + ", Signature=" + hex(hmac(key, stringToSign("AWS4-HMAC-SHA256", timestamp, scope, canonical[0])));
    } catch (Exception e) {
      throw Errors.create(ErrorCategory.RSB, "The request could not be signed: {0}", ConfigReader.getErrorMessage(e));
    }
  }

  /**
   * The Authorization value of a request signed with an X.509 certificate's private key (IAM Roles Anywhere):
   * AWS4-X509-RSA-SHA256 or AWS4-X509-ECDSA-SHA256, the certificate's serial number (decimal) as the credential.
   */
  public static String signWithCertificate(String service, java.security.cert.X509Certificate certificate, java.security.PrivateKey key,
      DateTime timestamp, String region, String method, String url, Map<String, String> headers, String body) throws ProviderException {
    try {
      // Any key algorithm other than "RSA" is treated as ECDSA, for both the header algorithm name
      // and the Signature instance.
      boolean rsa = key.getAlgorithm().equals("RSA");
      String algorithm = rsa ? "AWS4-X509-RSA-SHA256" : "AWS4-X509-ECDSA-SHA256";
      String[] canonical = canonicalRequest(method, url, headers, body);
      String scope = timestamp.format("yyyyMMdd") + "/" + region + "/" + service + "/aws4_request";
      java.security.Signature signer = java.security.Signature.getInstance(rsa ? "SHA256withRSA" : "SHA256withECDSA");
      signer.initSign(key);
      signer.update(stringToSign(algorithm, timestamp, scope, canonical[0]).getBytes(StandardCharsets.UTF_8));
      return algorithm + " Credential=" + certificate.getSerialNumber() + "/" + scope + ", SignedHeaders=" + canonical[1]
          + ", Signature=" + hex(signer.sign());
    } catch (Exception e) {
      throw Errors.create(ErrorCategory.RSB, "The request could not be signed: {0}", ConfigReader.getErrorMessage(e));
    }
  }

  /** The canonical request (the host and every header of the request signed) and its signed header names. */
  static String[] canonicalRequest(String method, String url, Map<String, ?> headers, String body) throws Exception {
    URI uri = URI.create(url);
    TreeMap<String, String> signed = new TreeMap<>();
    // The host is always signed, with the port appended only when the url names one, since getPort
    // gives -1 otherwise; a "Host" entry in the headers map replaces this value because names are
    // lowercased.
    signed.put("host", uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost());
    for (Map.Entry<String, ?> header : headers.entrySet()) {
      // Headers with null values are skipped, names are lowercased and values trimmed; if two
      // names differ only in case, the later one wins.
      if (header.getValue() != null) signed.put(header.getKey().toLowerCase(), header.getValue().toString().trim());
    }
    StringBuilder canonicalHeaders = new StringBuilder();
    // Because the TreeMap keeps names sorted, the canonical headers and SignedHeaders list come
    // out in the same order.
    for (Map.Entry<String, String> header : signed.entrySet()) {
      canonicalHeaders.append(header.getKey()).append(':').append(header.getValue()).append('\n');
    }
    String signedHeaders = String.join(";", signed.keySet());
    // An empty or absent path is signed as "/", and the request ends with the SHA-256 hex of the
    // body, where a null body is hashed as empty text.
    String canonical = method.toUpperCase() + "\n" + (uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
        + "\n" + canonicalQuery(uri.getRawQuery()) + "\n" + canonicalHeaders + "\n" + signedHeaders + "\n"
        + hex(MessageDigest.getInstance("SHA-256").digest((body == null ? "" : body).getBytes(StandardCharsets.UTF_8)));
    return new String[] {canonical, signedHeaders};
  }

  static String stringToSign(String algorithm, DateTime timestamp, String scope, String canonical) throws Exception {
    // The timestamp appears here to the second as yyyyMMdd'T'HHmmss'Z', while the scope holds only
    // the day.
    return algorithm + "\n" + timestamp.format("yyyyMMdd'T'HHmmss'Z'") + "\n" + scope + "\n"
        + hex(MessageDigest.getInstance("SHA-256").digest(canonical.getBytes(StandardCharsets.UTF_8)));
  }

  /** The query's parameters sorted by name, then value. */
  static String canonicalQuery(String query) {
    if (query == null || query.isEmpty()) return "";
    List<String> pairs = new ArrayList<>();
    // A parameter without "=" gets an empty value, so the raw query "b&a=1" becomes ["b=", "a=1"]
    // and then "a=1&b=" after sorting; the text is not re-encoded.
    for (String pair : query.split("&")) pairs.add(pair.contains("=") ? pair : pair + "=");
    Collections.sort(pairs);
    return String.join("&", pairs);
  }

  static byte[] hmac(byte[] key, String data) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, "HmacSHA256"));
    return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
  }

  static String hex(byte[] bytes) {
    // HexFormat.of() writes lowercase hex, two characters per byte.
    return java.util.HexFormat.of().formatHex(bytes);
  }
}
