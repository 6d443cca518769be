package DalroTro;

// Writes a simple EDI value padded to its type's minimum length: numbers with leading zeros, other values with spaces.
public class ComponentWriter {
  public static void write(SchemaType type, String value, WriteOptions options, StringBuilder output) {
    String text = value == null ? "" : value;
    // An empty value stays empty, with no padding.
    if (type != null && !text.isEmpty()) {
      if (type.isNumeric()) {
        int sign = text.startsWith("-") ? 1 : 0;
        // The sign and point don't count: "-12" at length 4 gives "-0012", "1.5" gives "001.5".
        int missing = type.getMinLength() - text.substring(sign).replace(".", "").length();
        text = text.substring(0, sign) + "0".repeat(Math.max(0, missing)) + text.substring(sign);
      } else {
        text = text + " ".repeat(Math.max(0, type.getMinLength() - text.length()));
      }
    }
    output.append(text);
  }
}
