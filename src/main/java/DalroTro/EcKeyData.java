package DalroTro;

// An EC public key as its named curve and encoded point (the subjectPublicKey bits).
class EcKeyData {
  private String curveOid;
  private byte[] publicPoint;

  public void setCurveOid(String curveOid) {
    this.curveOid = curveOid;
  }

  /**
   * Stored without a copy, so later changes to the array show here.
   */
  public void setPublicPoint(byte[] publicPoint) {
    this.publicPoint = publicPoint;
  }
}
