package DalroTro;

// What an ALTER TABLE for a cache target does.
public enum AlterType {
  ADD_COLUMN
}
