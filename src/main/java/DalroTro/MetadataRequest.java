package DalroTro;

import java.util.ArrayList;
import java.util.List;

// A request to a credential service (instance metadata, Roles Anywhere, EKS Pod Identity, DataZone), sent by
// MetadataClient with the connection's settings (its URL sends it to this machine); the headers whose names are
// listed in getHeaderNames are kept for the next request of this object, the others go with one request only.
public class MetadataRequest extends Request {
  private final ConnectionSettings config;
  private final Logger logger;
  /**
   * Names of the headers that outlive one request. Add a name here to keep that header across
   * requests of this object.
   */
  private final List<String> headerNames = new ArrayList<>();
  /**
   * False unless setDirect(true) is called.
   */
  private boolean direct;

  public MetadataRequest(ConnectionSettings config, Logger logger) {
    this.config = config;
    this.logger = logger;
  }

  public ConnectionSettings getConfig() {
    return config;
  }

  public Logger getLogger() {
    return logger;
  }

  public List<String> getHeaderNames() {
    return headerNames;
  }

  /** Sent without a proxy (the link-local services are never reached through one; the HTTP layer sets no proxy). */
  public void setDirect(boolean direct) {
    this.direct = direct;
  }

  public boolean isDirect() {
    return direct;
  }

  /** After a request: the headers that are not listed are dropped. */
  void clearOneTimeHeaders() {
    // Names match the listed ones ignoring case, so 'authorization' is kept when 'Authorization'
    // is listed.
    getHeaders().keySet().removeIf(name -> headerNames.stream().noneMatch(name::equalsIgnoreCase));
  }
}
