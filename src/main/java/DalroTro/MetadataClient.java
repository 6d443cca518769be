/*
 * Turns a MetadataRequest into one blocking HTTP exchange. send() redirects the URL by the URL
 * setting, copies the request's headers, content type, accept and body onto a java.net.http
 * request, and returns the answer as UTF-8 text. Every failure leaves as a ProviderException, and
 * the request's one-time headers are cleared either way; fetch() makes the same call on the held
 * request.
 */
package DalroTro;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

// Sends a MetadataRequest (a credential service's request) with java.net.http and gives the body of the answer; an
// error status or a failed connection is a ProviderException. The settings' URL redirects it as every request.
public class MetadataClient {
  /**
   * One client is shared by all calls: HTTP/1.1, a 5-second connect limit and no redirects
   * followed, so a 3xx answer, being below 400, comes back as a result.
   */
  private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
      .connectTimeout(Duration.ofSeconds(5)).followRedirects(HttpClient.Redirect.NEVER).build();
  private final MetadataRequest request;

  public MetadataClient(MetadataRequest request) {
    this.request = request;
  }

  public String fetch() throws ProviderException {
    return send(request);
  }

  public static String send(MetadataRequest request) throws ProviderException {
    ConnectionSettings config = request.getConfig();
    String url = BaseRequest.redirect(request.getUrl(), config == null ? null : config.get("URL"));
    try {
      HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
          .timeout(Duration.ofSeconds(config == null ? 60 : ConfigReader.parseInt(config.get("Timeout"), 60)));
      for (Map.Entry<String, String> header : request.getHeaders().entrySet()) builder.header(header.getKey(), header.getValue());
      if (request.getContentType() != null) builder.header("Content-Type", request.getContentType());
      if (request.getAccept() != null) builder.header("Accept", request.getAccept());
      String body = request.getBody();
      builder.method(request.getMethod(), body == null ? HttpRequest.BodyPublishers.noBody()
          : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
      if (request.getLogger() != null) request.getLogger().log(2, LogCategory.CREDENTIALS, "Sending " + request.getMethod() + " " + url);
      HttpResponse<byte[]> answer = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
      if (answer.statusCode() >= 400) {
        throw new ApiException(answer.statusCode(), BaseRequest.apiMessage(answer.body(), answer.statusCode()));
      }
      return new String(answer.body(), StandardCharsets.UTF_8);
    } catch (ApiException e) {
      throw Errors.apiError(e, "The request to " + url + " failed: " + e.getMessage());
    } catch (IOException | IllegalArgumentException e) {
      throw Errors.create(ErrorCategory.RSB, "The request to {0} failed: {1}", url, ConfigReader.getErrorMessage(e));
    } catch (InterruptedException e) {
      // The interrupt flag is set again so that callers can still see the interruption.
      Thread.currentThread().interrupt();
      throw Errors.create(e, ErrorCategory.RSB);
    } finally {
      request.clearOneTimeHeaders();
    }
  }
}
