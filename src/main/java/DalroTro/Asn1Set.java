package DalroTro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The ASN.1 SET OF, its elements encoded in DER order (sorted by their encodings).
/**
 * The tag may be changed for an implicitly tagged set.
 */
class Asn1Set extends Asn1Object {
  final List<Asn1Object> items = new ArrayList<>();

  public Asn1Set() {
    this.tag = 0x31;
  }

  public Asn1Set(int tag, boolean present) {
    this.tag = tag;
    // Items can still be added to an absent set; it is not encoded until setPresent(true).
    this.present = present;
  }

  public void add(Asn1Object item) {
    items.add(item);
  }

  @Override
  protected void encodeContent(Asn1Buffer out) {
    byte[][] encodings = new byte[items.size()][];
    for (int i = 0; i < encodings.length; i++) {
      encodings[i] = items.get(i).getEncoded();
    }
    // DER orders SET OF members by their encodings compared as unsigned bytes, so 0x80 sorts after
    // 0x7F.
    Arrays.sort(encodings, Arrays::compareUnsigned);
    for (byte[] encoding : encodings) {
      out.write(encoding);
    }
  }
}
