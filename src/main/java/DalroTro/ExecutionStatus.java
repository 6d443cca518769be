package DalroTro;

// How far an executor got with a request: Complete when it ran all of it.
public enum ExecutionStatus {
  /**
   * Incomplete marks a request that stopped before all of it ran.
   */
  Complete, Incomplete
}
