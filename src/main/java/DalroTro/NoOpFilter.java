package DalroTro;

class NoOpFilter extends BaseEntry {
   /**
    * Rejects every value.
    */
   public boolean isAllowed(String value) {
      return false;
   }
}
