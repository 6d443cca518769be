/*
 * Tests the script runtime. XmlNavigator loads the scripts and Validator checks them, and a
 * Handler records in its trace each node that runs. The tests cover when an else runs and how its
 * errors are reported, the prefix rules of ResourceNameResolver, GlobalProfileLoader reading
 * WEB-INF/RSSBus.xml, and how ServerCapabilities switches change with an open connection's
 * SERVER_SOFTWARE setting.
 */
package DalroTro;

import java.sql.Connection;
import java.sql.DriverManager;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The script runtime's else element, prefixed resource names, the global profile and the server's feature switches.
class XmlElementTest {

  private static Element load(String script) throws Exception {
    XmlNavigator navigator = new XmlNavigator(null, null);
    navigator.load(script);
    // Validation runs during load, so a misplaced else makes load throw.
    Validator.validate(navigator.element);
    return navigator.element;
  }

  private static List<String> run(Element script, String found) throws Exception {
    ExecutionContext context = new ExecutionContext(null, null, null, null);
    context.getValueItem().set("found", found);
    Handler state = new Handler(context);
    ((Node) script.node).execute(state);
    List<String> ran = new ArrayList<>();
    // Elements are listed by name, such as "api:else", and other nodes by class name, such as
    // "ChoiceNode".
    for (Object node : state.getTrace()) {
      ran.add(node instanceof XmlElement ? ((XmlElement) node).getName() : node.getClass().getSimpleName());
    }
    return ran;
  }

  @Test
  void elseRunsOnlyWhenTheBranchBeforeWasNotTaken() throws Exception {
    Element script = load("<rsb:sequence>\n<rsb:choice test='found'><group/></rsb:choice>\n<api:else><all/></api:else>\n"
        + "<else><group/></else>\n</rsb:sequence>");
    // With found "true" the choice runs its group, and neither else appears in the trace.
    assertEquals(List.of("SequenceNode", "ChoiceNode", "GroupNode"), run(script, "true"));
    // With "false" the api:else runs its all. The plain else after it does not run at all.
    assertEquals(List.of("SequenceNode", "ChoiceNode", "api:else", "AllNode"), run(script, "false"));
    // A null value of found acts like "false".
    assertEquals(List.of("SequenceNode", "ChoiceNode", "api:else", "AllNode"), run(script, null));
  }

  @Test
  void elseIsRefusedOutsideACompositorOrWithAttributes() {
    ElementException misplaced = assertThrows(ElementException.class, () -> load("<sequence><else><else/></else></sequence>"));
    // An else without a prefix is reported as rsb:else.
    assertEquals("rsb:else can not be used here.", misplaced.getMessage());
    ElementException attributed = assertThrows(ElementException.class, () -> load("<group><arc:else x='1'/></group>"));
    // The prefix arc: is kept in the message, and the element carries its line number, 1.
    assertEquals("arc:else should not have any attributes.", attributed.getMessage());
    assertEquals(1, attributed.getElement().line);
  }

  @Test
  void errorsInsideAnElseAreReportedOnceAndRethrown() throws Exception {
    Element script = load("<sequence><else><group/></else></sequence>");
    ProviderException failure = new ProviderException("rsb:test", "failed");
    Element group = (Element) ((Element) script.getChildren().get(0)).getChildren().get(0);
    // The group's node is replaced with one that throws, so the else's handling of a child's error
    // can be seen.
    group.node = (Node) state -> { throw failure; };
    ExecutionContext context = new ExecutionContext(null, null, null, null);
    Handler state = new Handler(context);
    // The branch is marked as not taken so that the else runs its child.
    state.setBranchTaken(false);
    Element elseElement = (Element) script.getChildren().get(0);
    assertSame(failure, assertThrows(ProviderException.class, () -> ((Node) elseElement.node).execute(state)));
    // The same exception object is rethrown, and its message is recorded once, with its line
    // number as a prefix.
    assertEquals(List.of("line 1: failed"), state.getErrors());
  }

  @Test
  void prefixedNames() {
    ResourceNameResolver names = new ResourceNameResolver("call", "rsb:call", "api:call", null, "invoke");
    Element plain = new Element("call", null, 1);
    Element arc = new Element("arc:exec", null, 1);
    Element other = new Element("my:call", null, 1);
    // A plain name gets the rsb: prefix, arc: and unknown prefixes such as my: are kept, and null
    // gives rsb:call.
    assertEquals("rsb:call", names.resolveName(plain));
    assertEquals("arc:exec", names.resolveName(arc));
    assertEquals("my:call", names.resolveName(other));
    assertEquals("rsb:call", names.resolveName(null));
    assertNull(names.resolvePrefixed("arc:call"));
    assertEquals("api:call", names.resolvePrefixed("api:x"));
    // An empty prefix reads as "rsb".
    assertEquals("rsb", ResourceNameResolver.extractPrefix(":call"));
    assertEquals("api:set", ResourceNameResolver.withPrefix("api:call", "set"));
    // The comparison ignores case and also accepts the name given as "invoke".
    assertTrue(names.matches("rsb:INVOKE") && names.matches("api:call") && !names.matches("rsb:set"));
    assertTrue(ResourceNameResolver.hasKnownPrefix("arc:x") && !ResourceNameResolver.hasKnownPrefix("my:x"));
    List<String> prefixes = new ArrayList<>();
    ResourceNameResolver.registerPrefixes(prefixes::add);
    // The prefixes are registered in the order rsb:, api:, arc:.
    assertEquals(List.of("rsb:", "api:", "arc:"), prefixes);
  }

  @Test
  void globalProfileAndFeatureSwitches(@TempDir Path dir) throws Exception {
    Files.createDirectories(dir.resolve("WEB-INF"));
    Files.writeString(dir.resolve("WEB-INF/RSSBus.xml"),
        "<RSSBusGlobalProfile>\n <LogFile>app.log</LogFile>\n <Verbosity>3</Verbosity>\n</RSSBusGlobalProfile>");
    ContextHolder.setCurrent(null); // no connection of an earlier test is this thread's context
    GlobalProfileLoader profile = new GlobalProfileLoader(dir.toString());
    assertEquals("app.log", profile.getProfileValue("LOGFILE"));
    // Profile lookups ignore case: "LOGFILE" and "verbosity" both match.
    assertEquals("3", profile.getProfileValue("verbosity"));
    assertNull(profile.getProfileValue("missing"));
    // A folder with no profile file gives an empty profile, not an error.
    assertTrue(new GlobalProfileLoader(dir.resolve("none").toString()).loadProfile().isEmpty());

    // With no connection, feature 1 is on and feature 9 is off.
    assertTrue(ServerCapabilities.isFeatureEnabled(1) && !ServerCapabilities.isFeatureEnabled(9));
    String url = "jdbc:amazonmarketplace:novalidation:URL=http://127.0.0.1:9;Location=" + dir;
    try (Connection connection = DriverManager.getConnection(url)) {
      // While the connection is open, its Location is used in place of the loader's own folder.
      assertEquals("app.log", new GlobalProfileLoader("/elsewhere").getProfileValue("logfile"));
      // Opening the connection alone does not change the switches.
      assertTrue(ServerCapabilities.isFeatureEnabled(1) && !ServerCapabilities.isFeatureEnabled(9));
      // A script host names itself in SERVER_SOFTWARE (not a connection property).
      ((AmazonMarketplaceConnection) connection).getSettings().set("SERVER_SOFTWARE", "RSSBus Desktop Server 24");
      // Once the settings name a script host, features 1, 6 and 11 are off and 9 and 12 are on.
      assertTrue(!ServerCapabilities.isFeatureEnabled(1) && ServerCapabilities.isFeatureEnabled(9));
      assertTrue(ServerCapabilities.isFeatureEnabled(12) && !ServerCapabilities.isFeatureEnabled(6)
          && !ServerCapabilities.isFeatureEnabled(11));
    }
    // Closing the connection clears this thread's context.
    assertNull(ContextHolder.current());
  }
}
