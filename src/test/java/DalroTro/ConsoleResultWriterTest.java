package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Items pushed by a script written as console text or as an HTML table; write failures as errors.
class ConsoleResultWriterTest {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  private String text() {
    return out.toString(StandardCharsets.UTF_8);
  }

  private static DataItem item(Object... namesAndValues) {
    DataItem item = new DataItem();
    for (int i = 0; i < namesAndValues.length; i += 2) {
      item.set((String) namesAndValues[i], namesAndValues[i + 1]);
    }
    return item;
  }

  @Test
  void pushedItemsAreWrittenAsNameValueBlocks() throws Exception {
    ConsoleResultWriter writer = new ConsoleResultWriter();
    ExecutionContext context = new ExecutionContext(null, out, null, writer::writeItem);
    writer.begin(context);
    ItemOperations operations = new ItemOperations(context);
    operations.setTagAttribute("name", "Widget");
    // A comma inside a value is escaped with a slash, and list values are joined by commas, giving
    // 1/,5,2.
    operations.getTagItem().set("price", List.of("1,5", "2"));
    // pushItem adds the title and description as rss: attributes before pushing.
    operations.pushItem("T", "D");
    operations.setTagAttribute("name", "Gadget");
    // The second item shows only name, so the first item's attributes do not carry over.
    operations.push();
    // Names are padded to 20 characters before " : ": name gets 16 spaces and price gets 15.
    String pad = " ".repeat(16);
    assertEquals("\n\n  ##### Item 1#####\n\nname" + pad + " : Widget\nprice" + pad.substring(1) + " : 1/,5,2"
        + "\nrss:description" + pad.substring(11) + " : D\nrss:title" + pad.substring(5) + " : T\n"
        + "\n  ##### Item 2#####\n\nname" + pad + " : Gadget\n", text());
  }

  @Test
  void tabularModeKeepsTheFirstItemsColumns() throws Exception {
    ScriptOptions options = new ScriptOptions();
    options.tabular = true;
    options.columnWidth = "12";
    ConsoleResultWriter writer = new ConsoleResultWriter();
    ExecutionContext context = new ExecutionContext(null, out, options, null);
    writer.begin(context);
    writer.writeItem(context, item("qty", "3", "name", "Widget", "rss:title", "T"));
    // The columns stay those of the first item, so color is dropped. The long name is cut to "A
    // very ..." to fit the 12-character cell.
    writer.writeItem(context, item("name", "A very long product name", "color", "red", "qty", "4"));
    assertEquals("        name         qty\n      Widget           3\n  A very ...           4\n", text());

    // A width of 3 still gives ten-character cells, and the rss: title is headed by its local
    // name.
    options.columnWidth = "3";
    ConsoleResultWriter narrow = new ConsoleResultWriter();
    out.reset();
    narrow.begin(context);
    narrow.writeItem(context, item("rss:title", "only", "2nd", "x"));
    assertEquals("       2nd     title\n         x      only\n", text());
  }

  @Test
  void htmlTableWithProfileStyleSheetAndHeader(@TempDir Path dir) throws Exception {
    Files.createDirectories(dir.resolve("WEB-INF"));
    // The profile's style sheet is linked, and the built-in style block is left out.
    Files.writeString(dir.resolve("WEB-INF/RSSBus.xml"),
        "<RSSBusGlobalProfile>\n  <HtmlCssSheet>site.css</HtmlCssSheet>\n</RSSBusGlobalProfile>");
    ScriptOptions options = new ScriptOptions();
    options.flags = "ex_non_rss";
    ContextHolder.setCurrent(null); // no connection of an earlier test is this thread's context
    ExecutionContext context = new ExecutionContext(dir.toString(), out, options, null);
    HtmlTableWriter writer = new HtmlTableWriter();
    writer.start(context);
    writer.writeRow(context, item("name", "<b>&", "rss:title", "x", "tags", List.of("a,b", "c")));
    // The extra column is ignored, and values go under the first row's headers by name.
    writer.writeRow(context, item("extra", "q", "tags", "z", "name", "n2"));
    assertEquals("text/html", context.findItem("_httpheaders").get("Content-Type"));
    String html = text();
    assertTrue(html.contains("<link href=\"site.css\" rel=\"stylesheet\" type=\"text/css\"></link></head>\n<body>\n"), html);
    assertFalse(html.contains("<style>"));
    // Markup in values is escaped, and the list gets the same slash-escaped comma join as console
    // text.
    assertTrue(html.endsWith("<table><tr><th>name</th><th>tags</th></tr>\n<tr><td>&lt;b&gt;&amp;</td><td>a/,b,c</td></tr>\n"
        + "<tr><td>n2</td><td>z</td></tr>\n"), html);
  }

  @Test
  void htmlSelectionInItsOrderAndBuiltInStyle() throws Exception {
    // a selected name, with or without its prefix, reads the row's value of that local name
    for (String title : new String[] {"title", "rss:title"}) {
      out.reset();
      ExecutionContext context = new ExecutionContext(null, out, null, null);
      // The selection sets the column order, not the row, and unit_price is headed with a space.
      context.getValueItem().set("columns", "unit_price, " + title + ", qty");
      HtmlTableWriter writer = new HtmlTableWriter();
      writer.start(context);
      writer.writeRow(context, item("qty", "3", "rss:title", "T", "unit_price", "9"));
      String html = text();
      assertTrue(html.contains("<style>table, td, th"));
      assertTrue(html.endsWith("<table><tr><th>unit price</th><th>title</th><th>qty</th></tr>\n<tr><td>9</td><td>T</td><td>3</td></tr>\n"), html);
    }
  }

  @Test
  void writeFailuresAreReportedAndTheTextIsKept() throws Exception {
    OutputStream broken = new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        throw new IOException("disk full");
      }
    };
    ExecutionContext context = new ExecutionContext(null, broken, null, null);
    ConsoleResultWriter writer = new ConsoleResultWriter();
    writer.begin(context);
    ProviderException error = assertThrows(ProviderException.class, () -> writer.writeItem(context, item("a", "1")));
    assertEquals("rsb:console_repsonse", error.getCode());
    assertTrue(error.getMessage().endsWith("disk full"));
    // The failed item's text stays pending and reaches the new stream ahead of item 2.
    context.output = out;
    writer.writeItem(context, item("a", "2"));
    assertTrue(text().contains("1\n") && text().contains("##### Item 2#####"), text());

    context.output = broken;
    // The HTML writer reports the same failure under its own code, even without start.
    ProviderException htmlError = assertThrows(ProviderException.class, () -> new HtmlTableWriter().writeRow(context, item("a", "1")));
    assertEquals("rsb:html_repsonse", htmlError.getCode());
    assertTrue(htmlError.getMessage().endsWith("disk full"));
  }
}
