package DalroTro;

import java.util.Vector;

// One name=value parameter of a MIME header value, such as the charset of "text/plain; charset=utf-8".
public class HeaderParam {
  private final String name;
  private final String value;

  public HeaderParam(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /**
   * The name=value parameters after the ';' separators of the header value, in order; quoted values
   * lose their quotes (and may hold ';'), a part without '=' is not a parameter.
   */
  public static Vector parseList(String headerValue) {
    Vector params = new Vector();
    if (headerValue == null) {
      return params;
    }
    StringBuilder part = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i <= headerValue.length(); i++) {
      // Past the end a ';' is fed in, so the same code closes the last part.
      char c = i < headerValue.length() ? headerValue.charAt(i) : ';';
      if (c == '"') {
        // The quote characters stay in the part; only the final value loses a surrounding pair.
        quoted = !quoted;
      }
      if (c == ';' && !quoted) {
        int equals = part.indexOf("=");
        // A part with no '=', or one starting with '=', is dropped: "text/plain; charset=utf-8"
        // gives only charset=utf-8.
        if (equals > 0) {
          String value = part.substring(equals + 1).trim();
          if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
          }
          params.add(new HeaderParam(part.substring(0, equals).trim(), value));
        }
        part.setLength(0);
      } else {
        part.append(c);
      }
    }
    return params;
  }

  /** Whether the parameter has the name; case is ignored. */
  public boolean nameIs(String other) {
    return name.equalsIgnoreCase(other);
  }

  public String getValue() {
    return value;
  }
}
