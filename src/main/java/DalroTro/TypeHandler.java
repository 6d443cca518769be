package DalroTro;

// Converts a DataValue's raw value of a driver-specific type to the object that JDBC callers get.
public interface TypeHandler {
  Object toObject(Object rawValue);
}
