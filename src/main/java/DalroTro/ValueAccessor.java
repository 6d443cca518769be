package DalroTro;

// What a value read from a row offers: its SQL NULL test and its text (DataValue implements it).
public interface ValueAccessor {
  boolean isNull();

  String asString(String defaultValue);
}
