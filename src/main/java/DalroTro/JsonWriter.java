package DalroTro;

// Another name for JsonBuilder, which builds a JSON document from values set at paths.
public class JsonWriter extends JsonBuilder {
}
