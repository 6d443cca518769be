/*
 * Runs ItemOperations over an ExecutionContext whose push callback records each pushed item in the
 * pushed list, as its names and its "sku" values. The first test runs an Operation directly and
 * then by its registered object name. It checks that queries and handlers get the items an
 * operation pushes, and that those items do not reach the callback. The second test shows that
 * push empties the tag item and that flattenItems joins multiple values. The last test pins the
 * ProviderException codes and messages for missing operations, foreign or read-only items, unknown
 * objects and a context with no push callback.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

// The script runtime under the provider's operations: calls, queries and pushes through ItemOperations.
class ItemOperationsTest {
  private final List<String> pushed = new ArrayList<>();
  /**
   * Only the fourth argument, the push callback, is given; the others are null. A tag item with
   * sku "a,b" and "c" is recorded as "[sku]=[a,b, c]".
   */
  private final ExecutionContext context = new ExecutionContext(null, null, null, (c, item) -> pushed.add(item.getNames() + "=" + item.getValues("sku", true)));
  private final ItemOperations operations = new ItemOperations(context);

  /** Pushes one item per value of its "skus" input, stamped with the shared "Prefix" object. */
  private final Operation listSkus = service -> {
    for (int i = 0; i < service.getValueCount("skus"); i++) {
      service.setTagAttribute("sku", service.getObject("Prefix") + service.getValueAt("skus", i));
      service.push();
    }
  };

  @Test
  void queriesAndCallsSeeTheirInputAndTheCallersObjects() throws Exception {
    operations.setObject("Prefix", "S-");
    ConnectionSettings input = operations.createItem();
    input.set("skus", List.of("1", "2"));
    // queryOperation returns the pushed items instead of calling the context callback. Two skus
    // give two items, and the second is "S-" joined to "2".
    ConnectionSettings[] items = operations.queryOperation(listSkus, input);
    assertEquals(2, items.length);
    assertEquals("S-2", items[1].get("sku"));

    List<String> configured = new ArrayList<>();
    // With a handler, each pushed item goes to it in push order, so configured holds S-1 then S-2
    // and pushed stays empty.
    operations.callOperationWithHandler(listSkus, input, item -> configured.add(item.get("sku")));
    assertEquals(List.of("S-1", "S-2"), configured);
    assertEquals(List.of(), pushed);

    operations.setObject("listSkus", listSkus);
    // Once listSkus is stored as an object, the string name resolves to it. This call adds two
    // more skus to configured, making 4, and queryByName returns the same two items.
    operations.callWithOutputs("listSkus", input, item -> configured.add(item.get("sku")), null, null);
    assertEquals(4, configured.size());
    assertEquals(2, operations.queryByName("listSkus", input).length);
    operations.setObject("pushOne", (Operation) service -> service.pushItem("one", ""));
    // pushItem adds the rss:title and rss:description names. The item has no sku, so its sku
    // values are empty. callByName has no handler, so the item reaches the context callback.
    operations.callByName("pushOne");
    assertEquals(List.of("[rss:title, rss:description]=[]"), pushed);
  }

  @Test
  void pushClearsTheTagAndFlattensWhenAsked() throws Exception {
    operations.getTagItem().set("sku", List.of("a,b", "c"));
    operations.push();
    assertEquals(List.of("[sku]=[a,b, c]"), pushed);
    // push sends the tag item and then clears it, so the same tag item starts empty for the next
    // push.
    assertEquals(List.of(), operations.getTagItem().getNames());
    // With flattenItems set, the values are joined into one with commas, and the comma inside
    // "a,b" is written as "/,". That gives [a/,b,c], with the title and description names after
    // sku.
    context.options.flattenItems = true;
    operations.getTagItem().set("sku", List.of("a,b", "c"));
    operations.pushItem("t", "d");
    assertEquals("[sku, rss:title, rss:description]=[a/,b,c]", pushed.get(1));
  }

  @Test
  void callsAreRefusedWithoutAnOperationOrWithItemsThatCannotTakeOutput() {
    assertEquals("rsb:call", assertThrows(ProviderException.class, () -> operations.callByName(null)).getCode());
    assertThrows(ProviderException.class, () -> operations.callOperation(null));
    assertTrue(assertThrows(ProviderException.class, () -> operations.callByName("undefined")).getMessage().contains("undefined"));
    ProviderException foreign = assertThrows(ProviderException.class,
        () -> operations.callOperationWithInput(listSkus, new ConnectionSettings()));
    assertEquals("The input item used with the call is not a valid RSSBus item.", foreign.getMessage());
    ProviderException readOnly = assertThrows(ProviderException.class,
        () -> operations.callWithOutputs("listSkus", null, null, operations.getValueItem(), null));
    assertEquals("Input item cannot be used as an output item for another operation.", readOnly.getMessage());
    assertEquals("rsb:object", assertThrows(ProviderException.class, () -> operations.getObject("missing")).getCode());
    ExecutionContext silent = new ExecutionContext(null, null, null, null);
    // The context has a null push callback, so push fails with the code rsb:push.
    assertEquals("rsb:push", assertThrows(ProviderException.class, () -> new ItemOperations(silent).push()).getCode());
  }
}
