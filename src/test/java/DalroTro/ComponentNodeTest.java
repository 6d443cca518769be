package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

// EDI composite values bound to their schema, written and validated.
class ComponentNodeTest {
  // C040 reference identifier: qualifier (ID 2-3), identification (AN 1-10), then an optional pair.
  private static final CompositeSchema REFERENCE = new CompositeSchema("C040", "Reference Identifier", false,
      new SchemaType("128", "", false, "ID", 2, 3), new SchemaType("127", "", false, "AN", 1, 10),
      new SchemaType("128b", "", true, "ID", 2, 3), new SchemaType("127b", "", true, "N0", 3, 6));
  private final List<String> errors = new ArrayList<>();
  /**
   * Each error line is id, code and text, then @ the element position and the start-end span in
   * the segment text.
   */
  private final ErrorSink sink = (id, text, sourceId, sourceName, segment, level, code, position, start, end) ->
      errors.add(id + " " + code + " " + text + " @" + position + " " + start + "-" + end);

  @Test
  void compositeIsWrittenAndValidatedAgainstItsSchema() {
    ComponentNode reference = new ComponentNode();
    reference.bind(REFERENCE);
    reference.setChildValue(0, "PO");
    reference.setChildValue(1, "4500012");
    StringBuilder text = new StringBuilder();
    reference.appendTo(new WriteOptions(':'), false, text);
    assertEquals("PO:4500012", text.toString());
    reference.writeTo(new WriteContext("1", "po.edi", "REF*ZZ*PO:4500012", '*'), 2, sink);
    assertEquals(List.of(), errors);

    // Index 2 stays empty but is written as a placeholder. N0 with minimum 3 turns -7 into -007:
    // the sign stays first and the digits are zero-padded.
    reference.setChildValue(3, "-7");
    text.setLength(0);
    reference.appendTo(new WriteOptions(':'), false, text);
    assertEquals("PO:4500012::-007", text.toString());
    RowList rows = new RowList();
    Row row = new Row();
    row.addChild(reference);
    rows.addItem(row);
    // The row holds the node itself, not a copy.
    assertSame(reference, rows.get(0).getChild(0));
  }

  @Test
  void validationReportsMissingShortLongAndNonNumericValues() {
    WriteContext segment = new WriteContext("1", "po.edi", "REF*ZZ*P", '*');
    ComponentNode reference = new ComponentNode();
    reference.bind(REFERENCE);
    reference.setChildValue(0, "P");
    // In REF*ZZ*P the composite's text P spans 7 to 8, end exclusive, and both errors point there.
    reference.writeTo(segment, 2, sink);
    assertEquals(2, errors.size());
    assertEquals("14 4 Component 128 (component 1) is too short. @2 7-8", errors.get(0), "a component is reported at its composite");
    assertEquals("13 1 Sub component 127 is required, but it's missing. @2 7-8", errors.get(1));

    errors.clear();
    reference.setChildValue(1, "12345678901");
    reference.setChildValue(3, "7x");
    // The too-short P is reported again, giving three errors: short 128, then 127 too long at 11
    // characters, then non-numeric 127b.
    reference.writeTo(segment, 2, sink);
    assertEquals(3, errors.size());
    assertTrue(errors.get(1).startsWith("15 5 Component 127 (component 2) is too long.") && errors.get(2).startsWith("16 6 Component 127b"));

    errors.clear();
    ComponentNode optional = new ComponentNode();
    optional.bind(new CompositeSchema("C001", "", true, REFERENCE.getChild(0), REFERENCE.getChild(1)));
    optional.setChildValue(1, "x");
    optional.writeTo(segment, 2, sink);
    assertEquals(List.of(), errors, "an optional composite with an empty first component is absent");
  }

  @Test
  void aSegmentsElementsAreReportedAtTheirOwnPositions() {
    // MEA*P **abc*L :x written as segment 3: elements 1 and 3 at their own places, C001's components at element 4
    Row segment = new Row();
    segment.bind(new CompositeSchema("MEA", "", false, new SchemaType("MEA01", "", false, "ID", 2, 2),
        new SchemaType("MEA02", "", true, "ID", 2, 3), new SchemaType("MEA03", "", false, "N0", 1, 5),
        new CompositeSchema("C001", "", true, new SchemaType("C001-01", "", false, "ID", 2, 2), REFERENCE.getChild(1))));
    segment.setChildValue(0, "P");
    segment.setChildValue(2, "abc");
    segment.setChildValue(3, "");
    segment.getChild(3).setChildValue(0, "L");
    segment.getChild(3).setChildValue(1, "x");
    // Spans come from the segment text: the padded "P " covers 4-6 and C001's whole "L :x" covers
    // 12-16. Positions are element numbers, not the segment's 3. The empty optional MEA02 gives no
    // error.
    segment.writeTo(new WriteContext("1", "po.edi", "MEA*P **abc*L :x", '*'), 3, sink);
    assertEquals(List.of("14 4 Component MEA01 is too short. @1 4-6", "16 6 Component MEA03 holds characters that are not digits. @3 8-11",
        "14 4 Component C001-01 (component 1) is too short. @4 12-16"), errors);
  }

  @Test
  void aTrailingOptionalCompositeWithValuesIsWritten() {
    ComponentNode segment = new ComponentNode();
    segment.bind(new CompositeSchema("REF", "", false, REFERENCE.getChild(0), REFERENCE.getChild(1), REFERENCE.getChild(2),
        new CompositeSchema("C040", "", true, REFERENCE.getChild(0), REFERENCE.getChild(1))));
    segment.setChildValue(0, "PO");
    segment.setChildValue(1, "4500012345");
    // With no values, the composite slot is trimmed from the end.
    segment.setChildValue(3, "");
    StringBuilder text = new StringBuilder();
    segment.appendTo(new WriteOptions('*'), false, text);
    assertEquals("PO*4500012345", text.toString(), "an empty composite is trimmed");
    segment.getChild(3).setChildValue(0, "ZZ");
    text.setLength(0);
    segment.appendTo(new WriteOptions('*'), false, text);
    // Once the composite has a value, the empty optional element before it is kept as a
    // placeholder.
    assertEquals("PO*4500012345**ZZ", text.toString());
  }

  @Test
  void childrenFollowTheSchema() {
    ComponentNode reference = new ComponentNode();
    reference.bind(REFERENCE);
    // Index 4 is past the four schema children, and child 0 has never been set.
    assertThrows(CryptoException.class, () -> reference.setChildValue(4, "x"));
    assertThrows(CryptoException.class, () -> reference.getChildValue(0));
    reference.setChildValue(2, "ZZ");
    // Setting index 2 creates children 0 to 2, and an unset one reads as empty.
    assertEquals(3, reference.getChildCount());
    assertEquals("", reference.getChildValue(1));
    assertEquals("128", reference.getChild(0).getText());

    ComponentNode simple = new ComponentNode();
    simple.bind(REFERENCE.getChild(0), "PO");
    CryptoException error = assertThrows(CryptoException.class, () -> simple.addChild(new ComponentNode()));
    assertEquals(1099, error.getErrorCode());

    reference.setActive(true);
    assertEquals("Reference Identifier", reference.getValue());
    ComponentNode copy = (ComponentNode) reference.clone();
    // Clone is shallow, so the copy shares the original's children.
    assertSame(reference.getChild(2), copy.getChild(2));
    StringBuilder all = new StringBuilder();
    reference.appendTo(new WriteOptions('>'), true, all);
    // With true every child is written, empty ones included, so two separators come before ZZ.
    assertEquals(">>ZZ", all.toString());
  }
}
