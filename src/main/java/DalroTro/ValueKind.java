package DalroTro;

// Another name for JsonValueType, the kinds of value a JsonBuilder writes.
public class ValueKind extends JsonValueType {
}
