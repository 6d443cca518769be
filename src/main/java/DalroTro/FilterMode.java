package DalroTro;

// Whether the service's answer fits the statement's WHERE in full, or only in part so the rows are checked again on the client.
public enum FilterMode {
  /**
   * With Partial, the client checks the rows again after the service.
   */
  Full, Partial
}
