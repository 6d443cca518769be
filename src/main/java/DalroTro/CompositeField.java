/*
 * Three-element ASN.1 structure tagged 48, the constructed SEQUENCE tag. encode writes the three
 * values in order into a separate buffer and wraps that buffer under the tag, and decoding reads
 * the values back in the same order.
 */
package DalroTro;

class CompositeField extends Asn1Object {
   public CompositeField() {
      this.tag = 48;
   }

   @Override
   public void encode(Asn1Buffer out) throws CryptoException {
      Asn1Buffer content = new Asn1Buffer();
      this.fieldOne.encode(content);
      this.fieldTwo.encode(content);
      this.fieldThree.encode(content);
      content.wrap(this.tag);
      out.write(content.toByteArray());
   }

   /**
    * Stops at the first field that is not present and returns the offset reached; only after all
    * three fields decode does decodeRest consume the remaining content.
    */
   @Override
   protected int decodeContent(byte[] data, int offset) {
      offset = this.fieldOne.decode(data, offset);
      if(!this.fieldOne.present) {
         return offset;
      } else {
         offset = this.fieldTwo.decode(data, offset);
         if(!this.fieldTwo.present) {
            return offset;
         } else {
            offset = this.fieldThree.decode(data, offset);
            return !this.fieldThree.present?offset:this.decodeRest(data, offset);
         }
      }
   }

   Asn1Value fieldOne = new Asn1Value();
   Asn1Value fieldTwo = new Asn1Value();
   Asn1Value fieldThree = new Asn1Value();
}
