/*
 * Each test opens JDBC connections through DriverManager, appending properties to a base
 * connection string. It runs statements and checks the results, the metadata, the files in a
 * temporary folder or the error messages. URL and ITEMS come from AmazonMarketplaceStatementTest,
 * so views select from that class's item table. RAW is a separate connection string, used where
 * CREATE TABLE needs GenerateSchemaFiles=OnCreate and a Location folder. A view made without
 * UserDefinedViews ends with its connection, while a UserDefinedViews file carries views on to
 * later connections.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Local statements: local views and UserDefinedViews, CREATE TABLE with GenerateSchemaFiles, updategrams, ignored statements.
class LocalViewCommandTest {
  static final String URL = AmazonMarketplaceStatementTest.URL;
  static final String RAW = "jdbc:amazonmarketplace:novalidation:URL=http://127.0.0.1:9;Marketplace=United States;SellerId=A1;OAuthAccessToken=t";
  static final String ITEMS = AmazonMarketplaceStatementTest.ITEMS;

  @Test
  void localViewIsKeptListedAndSelectableAndCreateTableWritesSchemaFile(@TempDir Path dir) throws Exception {
    // The views file sits in the temporary folder, so the second connection below can read the
    // view back from it.
    String url = URL + ";UserDefinedViews=" + dir.resolve("views.json");
    try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
      // A view definition changes no rows, so executeUpdate returns 0. The view keeps only Id and
      // Name of items priced under 4.
      assertEquals(0, s.executeUpdate("CREATE LOCAL VIEW Cheap AS SELECT Id, Name FROM " + ITEMS + " WHERE Price < 4"));
      // The outer WHERE and ORDER BY run over the view's rows, and only Pen passes both.
      try (ResultSet rs = s.executeQuery("SELECT Name FROM Cheap WHERE Id > 0 ORDER BY Name")) {
        assertTrue(rs.next());
        assertEquals("Pen", rs.getString(1));
        assertFalse(rs.next());
      }
      // getColumns gives the view's columns in its SELECT list order: Id, then Name.
      try (ResultSet rs = c.getMetaData().getColumns(null, null, "Cheap", null)) {
        assertTrue(rs.next());
        assertEquals("Id", rs.getString("COLUMN_NAME"));
        assertTrue(rs.next());
        assertEquals("Name", rs.getString("COLUMN_NAME"));
      }
    }
    try (Connection c = DriverManager.getConnection(url); ResultSet rs = c.getMetaData().getTables(null, null, "Cheap", new String[] {"VIEW"})) {
      assertTrue(rs.next(), "a new connection reads the view from the UserDefinedViews file");
    }

    // Location is the folder where CREATE TABLE writes Notes.rsd.
    try (Connection c = DriverManager.getConnection(RAW + ";GenerateSchemaFiles=OnCreate;Location=" + dir); Statement s = c.createStatement()) {
      assertEquals(0, s.executeUpdate("CREATE TABLE Notes (Id INT PRIMARY KEY, Body VARCHAR(200) NOT NULL, Amount DECIMAL(10, 2))"));
      // The written file is parsed back to check that the DDL's details survived. INT PRIMARY KEY
      // gives an INTEGER key column, VARCHAR(200) NOT NULL gives size 200 and not nullable, and
      // DECIMAL(10, 2) gives scale 2.
      TableDefinition notes = SchemaReader.read(Files.newInputStream(dir.resolve("Notes.rsd")), "Notes", null, null, null);
      assertEquals(Types.INTEGER, notes.getColumns().get(0).getDataType());
      assertTrue(notes.getColumns().get(0).isKey());
      assertEquals(200, notes.getColumns().get(1).getColumnSize());
      assertFalse(notes.getColumns().get(1).isNullable());
      assertEquals(2, notes.getColumns().get(2).getScale());
      try (ResultSet rs = s.executeQuery("SELECT * FROM Notes")) {
        assertFalse(rs.next(), "a table that names no API call asks for nothing and has no rows");
      }
      // IF NOT EXISTS turns the duplicate into a no-op that returns 0, while the plain form
      // throws.
      assertEquals(0, s.executeUpdate("CREATE TABLE IF NOT EXISTS Notes (Id INT)"));
      SQLException exists = assertThrows(SQLException.class, () -> s.executeUpdate("CREATE TABLE Notes (Id INT)"));
      assertTrue(exists.getMessage().contains("exists already"), exists.getMessage());
    }
  }

  @Test
  void viewStatementsRefuseWhatTheSchemaDoesNotAllow() throws Exception {
    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
      // Dropping and altering a view that was never created fail with the same message.
      assertEquals("The local view 'Nope' does not exist.", assertThrows(SQLException.class, () -> s.executeUpdate("DROP LOCAL VIEW Nope")).getMessage());
      assertEquals("The local view 'Nope' does not exist.", assertThrows(SQLException.class, () -> s.executeUpdate("ALTER LOCAL VIEW Nope AS SELECT 1 AS One FROM " + ITEMS)).getMessage());
      // A table of the schema and a report view's name both count as taken for a new local view.
      for (String name : new String[] {"Orders", "get_flat_file_open_listings_data"}) {
        assertEquals("The table or view '" + name + "' exists already.", assertThrows(SQLException.class, () -> s.executeUpdate("CREATE LOCAL VIEW " + name + " AS SELECT Id FROM " + ITEMS)).getMessage());
      }
      s.executeUpdate("CREATE LOCAL VIEW Named AS SELECT Name FROM " + ITEMS);
      SQLException loop = assertThrows(SQLException.class, () -> s.executeUpdate("ALTER LOCAL VIEW Named AS SELECT Name FROM Named"));
      assertTrue(loop.getMessage().contains("The local view 'Named' refers to itself."), loop.getMessage());
      // After this ALTER, only items with a price count, which is 2 in this data.
      s.executeUpdate("ALTER LOCAL VIEW Named AS SELECT Name, Price FROM " + ITEMS + " WHERE Price IS NOT NULL");
      try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM Named")) {
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
      }
      // The lower-case name still finds the view, so view names match without regard to case;
      // after the drop, selecting from it fails.
      s.executeUpdate("DROP LOCAL VIEW named");
      assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM Named"));
      // Kept is made on a connection without UserDefinedViews, so the next connection cannot see
      // it.
      s.executeUpdate("CREATE LOCAL VIEW Kept AS SELECT Name FROM " + ITEMS);
    }
    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
      assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM Kept"), "without UserDefinedViews a view lives with its connection");
    }
  }

  @Test
  void createTableNeedsGenerateSchemaFilesAndItsPermissions(@TempDir Path dir) throws Exception {
    try (Connection c = DriverManager.getConnection(URL + ";Location=" + dir); Statement s = c.createStatement()) {
      // Without GenerateSchemaFiles=OnCreate, CREATE TABLE is refused and the message says which
      // property to set.
      SQLException api = assertThrows(SQLException.class, () -> s.executeUpdate("CREATE TABLE Notes (Id INT)"));
      assertTrue(api.getMessage().contains("set GenerateSchemaFiles to OnCreate"), api.getMessage());
    }
    try (Connection c = DriverManager.getConnection(RAW + ";GenerateSchemaFiles=OnCreate;ProviderPermissions=SELECT,CREATE;Location=" + dir); Statement s = c.createStatement()) {
      // SELECT and CREATE are allowed, but CREATE TABLE needs CREATE SCHEMA. The statement fails
      // and leaves no file behind.
      SQLException denied = assertThrows(SQLException.class, () -> s.executeUpdate("CREATE TABLE Notes (Id INT)"));
      assertEquals("The operation CREATE SCHEMA is not permitted by ProviderPermissions.", denied.getMessage());
      assertFalse(Files.exists(dir.resolve("Notes.rsd")));
    }
  }

  @Test
  void createTableRefusesANameTheSchemaHasInAnyCase(@TempDir Path dir) throws Exception {
    try (Connection c = DriverManager.getConnection(RAW + ";GenerateSchemaFiles=OnCreate;Location=" + dir); Statement s = c.createStatement()) {
      // Orders is a table of the schema, and the lower-case name still clashes with it.
      SQLException exists = assertThrows(SQLException.class, () -> s.executeUpdate("CREATE TABLE orders (Id INT)"));
      assertTrue(exists.getMessage().contains("The table or view 'orders' exists already."), exists.getMessage());
      // ListingsItems already exists, so IF NOT EXISTS returns 0 and writes nothing. The folder
      // listing below holds only Tasks.rsd.
      assertEquals(0, s.executeUpdate("CREATE TABLE IF NOT EXISTS ListingsItems (Id INT)"));
      s.executeUpdate("CREATE TABLE Tasks (Id INT)");
      // Tasks.rsd, written just above, now blocks the same name in lower case.
      assertThrows(SQLException.class, () -> s.executeUpdate("CREATE TABLE tasks (X INT)"));
      // a report type's name is its view's, though IncludeReports does not list it
      assertThrows(SQLException.class, () -> s.executeUpdate("CREATE TABLE get_flat_file_open_listings_data (Sku VARCHAR(40))"));
      try (java.util.stream.Stream<Path> files = Files.list(dir)) {
        assertEquals(java.util.List.of("Tasks.rsd"), files.map(f -> f.getFileName().toString()).toList());
      }
      Files.writeString(dir.resolve("Steps.rsd"), "<procedure name=\"Steps\"/>");
      // A procedure's .rsd file in Location also takes the name, in any case.
      assertThrows(SQLException.class, () -> s.executeUpdate("CREATE TABLE steps (Id INT)"));
    }
  }

  @Test
  void writeToALocalViewOrATableWithNoApiCallIsRefusedByThePlanNode(@TempDir Path dir) throws Exception {
    try (Connection c = DriverManager.getConnection(RAW + ";GenerateSchemaFiles=OnCreate;Location=" + dir); Statement s = c.createStatement()) {
      s.executeUpdate("CREATE TABLE Tasks (Id INT)");
      s.executeUpdate("CREATE LOCAL VIEW Cheap AS SELECT Id FROM " + ITEMS);
      // Each write is refused with a message that depends on the target: a local view cannot be
      // changed at all, and a created table has no API call to send the change to.
      assertEquals("The view 'Cheap' cannot be changed.", assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO Cheap (Id) VALUES (1)")).getMessage());
      assertEquals("The table 'Tasks' names no API call: it cannot be changed.",
          assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO Tasks (Id) VALUES (1)")).getMessage());
      assertEquals("The view 'Cheap' cannot be changed.", assertThrows(SQLException.class, () -> s.executeUpdate("DELETE FROM Cheap")).getMessage());
      assertEquals("The table 'Tasks' names no API call: it cannot be changed.",
          assertThrows(SQLException.class, () -> s.executeUpdate("UPDATE Tasks SET Id = 2 WHERE Id = 1")).getMessage());
    }
  }

  @Test
  void ignoredStatementsChangeNothingAndAreLogged(@TempDir Path dir) throws Exception {
    Path log = dir.resolve("driver.log");
    // LogFile sends ignored statements to a log, which is read after the connection closes.
    try (Connection c = DriverManager.getConnection(URL + ";LogFile=" + log); Statement s = c.createStatement()) {
      // These statements are accepted with no effect: executeUpdate returns 0, and execute returns
      // false because there is no result set.
      assertEquals(0, s.executeUpdate("BEGIN TRANSACTION"));
      assertEquals(0, s.executeUpdate("SET ANSI_NULLS ON;"));
      assertFalse(s.execute("COMMIT"));
    }
    String text = Files.readString(log);
    assertTrue(text.contains("Query Ignored: \"SET ANSI_NULLS ON;\"."), text);
    assertTrue(text.contains("Query Ignored: \"COMMIT\"."), text);
  }

  /**
   * Three sync blocks on the table Nope. The first pairs before and after rows with Id 1, giving
   * an update, and adds Id 5. The second adds after rows 2 and 3, with 3 given as a child element,
   * and a before row 4 that has no after row. The third only adds 6.
   */
  static final String GRAM = "<ROOT xmlns:updg=\"" + Updategram.NAMESPACE + "\">"
      + "<updg:sync><updg:before><Nope Id=\"1\"/></updg:before><updg:after><Nope Id=\"1\" Name=\"x\"/><Nope Id=\"5\"/></updg:after></updg:sync>"
      + "<updg:sync><updg:after><Nope Id=\"2\"/><Nope><Id>3</Id></Nope></updg:after><updg:before><Nope Id=\"4\"/></updg:before></updg:sync>"
      + "<updg:sync><updg:after><Nope Id=\"6\"/></updg:after></updg:sync></ROOT>";

  @Test
  void updategramSyncsBecomeStatementsWithParameters() throws Exception {
    SyncBlock[] blocks = new Updategram(GRAM).getSyncBlocks();
    assertEquals(3, blocks.length);
    assertEquals(2, blocks[0].size());
    // The matched pair becomes an UPDATE. Every attribute of the after row is bound in SET as @p1
    // and @p2, and the before row's Id is bound in WHERE as @p3. So parameter index 1 holds the
    // Name value x.
    assertEquals("UPDATE \"Nope\" SET \"Id\" = @p1, \"Name\" = @p2 WHERE \"Id\" = @p3", blocks[0].get(0).getSql());
    assertEquals("x", blocks[0].get(0).parameters.get(1).value);
    assertEquals(3, blocks[1].size());
    assertEquals("INSERT INTO \"Nope\" (\"Id\") VALUES (@p1)", blocks[1].get(0).getSql());
    // Row 3's Id comes from its child element, so the second INSERT's first parameter is the text
    // 3.
    assertEquals("3", blocks[1].get(1).parameters.get(0).value);
    // The lone before row 4 becomes a DELETE keyed on its Id.
    assertEquals("DELETE FROM \"Nope\" WHERE \"Id\" = @p1", blocks[1].get(2).getSql());
    // A gram with no sync element is refused when the Updategram is constructed.
    assertEquals("The updategram has no sync element.", assertThrows(ProviderException.class, () -> new Updategram("<ROOT/>")).getMessage());
  }

  @Test
  void updategramErrorsAreGatheredPerSync() throws Exception {
    try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
      // Nope is not in the schema, so every statement fails. The errors come back as one message,
      // split here into lines, and only the first line carries the "Updategrams error:" heading.
      SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate(GRAM));
      String[] lines = e.getMessage().split("\\R");
      assertEquals("Updategrams error: Sync[1]: The table or view 'Nope' does not exist.", lines[0]);
      // each statement's error once, under its own sync: 2 of the first sync's batch, 3 of the second's, 1 of the third
      assertEquals(6, lines.length, e.getMessage());
      assertTrue(lines[1].startsWith("Sync[1]: ") && lines[4].startsWith("Sync[2]: ") && lines[5].startsWith("Sync[3]: "), e.getMessage());
    }
    try (Connection c = DriverManager.getConnection(URL + ";EnableMultipeSyncs=false"); Statement s = c.createStatement()) {
      // With multiple syncs turned off, a gram with three sync blocks is refused with this
      // message.
      assertEquals("Multiple sync blocks were detected but EnableMultipleSyncs was set to false.", assertThrows(SQLException.class, () -> s.executeUpdate(GRAM)).getMessage());
    }
  }
}
