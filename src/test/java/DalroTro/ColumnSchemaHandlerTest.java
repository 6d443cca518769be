package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

// The custom-field column rule of ColumnSchemaHandler (no subclass of it is reached by the driver): a schema script's
// column item becomes one row of column metadata, with the handler's table, schema and catalog filling what is missing.
class ColumnSchemaHandlerTest {
  @Test
  void aScriptColumnBecomesOneMetadataRow() throws Exception {
    List<Item> rows = new ArrayList<>();
    // Both overrides do nothing, so only populateColumn and writeMetadata shape the output.
    ColumnSchemaHandler handler = new ColumnSchemaHandler() {
      @Override public void prepareRequestParams() {}
      @Override public void configure(ConnectionSettings item) {}
    };
    // Each written item is converted and collected as one metadata row.
    handler.output = new ItemOperations(new ExecutionContext(null, null, null, (context, item) -> rows.add(Item.convert(item, true))));
    handler.tableName = "Orders";
    handler.options = new ConnectionProperties();
    ConnectionSettings script = new ConnectionSettings();
    script.set("info:iskey", "true");
    // The padded upper-case type is trimmed and lower-cased to input.
    script.set("info:type", " INPUT ");
    // Adding twice keeps both values, and they come out joined by a comma.
    script.add("info:value", "Shipped");
    script.add("info:value", "Pending");
    script.set("other:isrequired", "true");
    script.set("other:hidden", "true");
    // The column names a schema but no catalog, so the catalog comes from the handler.
    ColumnInfo column = handler.populateColumn(script, new ColumnInfo("OrderStatus", null, "SellerCentral", null));
    assertEquals("input", column.kind);
    handler.columns.add(column);
    handler.writeMetadata();
    assertEquals(1, rows.size());
    Item row = rows.get(0);
    assertEquals("Orders", row.get("TableName"));
    assertEquals("SellerCentral", row.get("BaseSchemaName"));
    assertEquals("AmazonMarketplace", row.get("BaseCatalogName"));
    assertEquals("true", row.get("IsKey"));
    // info:required is unset, so other:isrequired decides
    assertEquals("true", row.get("IsRequired"));
    assertEquals("true", row.get("IsHidden"));
    assertEquals("string", row.get("DataTypeName"));
    assertEquals("Shipped,Pending", row.get("Values"));
    assertEquals("true", row.get("other:hidden"));
    // With no size given, ColumnSize is left out rather than written empty.
    assertNull(row.get("ColumnSize"));
  }
}
