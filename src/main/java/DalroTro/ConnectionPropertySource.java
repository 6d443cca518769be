package DalroTro;

// A table of connection properties, 19 entries a property (name, display name, type, default, choices,
// description, required, category, ...); ConnectionPropertyProvider is its other name in the code.
interface ConnectionPropertySource {
  /**
   * A flat array read in blocks of 19, one block per property.
   */
  String[] getConnectionProperties();
}
