package DalroTro;

// A stored procedure's parameter (ColumnMeta) under the name the request-body code uses.
public class ParameterInfo extends ColumnMeta {
  /**
   * Passes name, type and size to ColumnMeta unchanged.
   */
  public ParameterInfo(String name, int type, int size) { super(name, type, size); }
}
