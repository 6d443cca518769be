package DalroTro;

// The clause a client-side filter belongs to.
public enum ClauseType {
  /**
   * These name the SQL clause, WHERE or HAVING, that the filter came from.
   */
  Where, Having
}
