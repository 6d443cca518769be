package DalroTro;

import java.util.List;
import java.util.Map;

// Reads the body of a response into rows (column name -> text); the reader a request uses follows its RequestType.
public abstract class ResultReader {
  public RequestContext settings;
  /**
   * Set by subclasses as they read a body.
   */
  protected String nextPageToken;

  protected ResultReader(RequestContext settings) {
    this.settings = settings;
  }

  public abstract List<Map<String, String>> read(byte[] data) throws ProviderException;

  /** The token of the next page that the last body read named, or null. */
  public String getNextPageToken() {
    return nextPageToken;
  }

  public static ResultReader create(RequestType type, RequestContext context) {
    // A null type reads as JSON, and so does any type not listed below.
    switch (type == null ? RequestType.JSON : type) {
      // Each CSV reader gets new default CsvSettings, not settings taken from the context.
      case CSV: return new CsvResultReader(context, new CsvSettings());
      case XML: case XML_STREAM_AGGREGATES: return new XmlAggregateReader(context);
      case RAW: case FILEWRITER: return new RawReader(context);
      default: return new JsonResultReader(context);
    }
  }
}
