package DalroTro;

// How a request's response is read (JSON, CSV/TSV, XML, raw bytes, a written file); the code also names these
// ResponseFormat and RequestOption.
public enum RequestType {
  JSON,
  JSON_STREAM,
  JSON_STREAM_AGGREGATES,
  CSV,
  XML,
  XML_STREAM_AGGREGATES,
  RAW,
  FILEWRITER
}
