/*
 * Exercises the driver's local cache in two layers. Over JDBC, an AutoCache query against a
 * running MarketplaceStub server writes rows into an H2 file under CacheLocation, and Offline
 * queries read them back after the server stops. The tests check CacheTolerance refreshes and the
 * error for a table that was never cached. Working with the cache classes directly, they check
 * which dialect a target name picks and the DDL each dialect writes. They then have SqlDriverBase
 * and SapHanaDriver create, fill, copy and read tables in in-memory H2 databases, using H2
 * compatibility modes to run the Databricks and Sybase flavored statements.
 */
package DalroTro;

import static org.junit.jupiter.api.Assertions.*;

import DalroTro.stubs.MarketplaceStub;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

// AutoCache and Offline through JDBC against the stand-in, then the cache targets' dialects by the SQL they
// write and, where H2 has a compatibility mode for the target, by running it there.
class CachedSelectQueryTest {
  /**
   * ORDER BY fixes the row order, because result lists are compared element by element across
   * separate connections.
   */
  static final String ORDERS = "SELECT AmazonOrderId, OrderStatus, NumberOfItemsShipped, OrderTotalAmount FROM Orders WHERE NumberOfItemsShipped >= 0 ORDER BY AmazonOrderId";

  /**
   * Opens a connection with the extra properties appended after a semicolon, collects the rows as
   * strings and closes the connection before returning.
   */
  static List<String> query(int port, String sql, String properties) throws SQLException {
    try (Connection c = StandIn.connect(port, ";" + properties)) {
      return StandIn.rows(c, sql);
    }
  }

  /**
   * Connects through org.h2.Driver directly, without DriverManager, to inspect cache files and run
   * generated SQL.
   */
  static Connection h2(String url) throws SQLException {
    return new org.h2.Driver().connect(url, new java.util.Properties());
  }

  static void delete(Path folder) throws java.io.IOException {
    try (java.util.stream.Stream<Path> files = Files.walk(folder)) {
      // Reverse path order puts every entry ahead of the directory that holds it, so files are
      // deleted before their directories, which must be empty to be deleted.
      for (Path file : files.sorted(java.util.Comparator.reverseOrder()).toArray(Path[]::new)) Files.delete(file);
    }
  }

  /**
   * Lists the table names in the PUBLIC schema of the H2 file database AmazonMarketplace inside
   * the folder, closing its connection before returning.
   */
  static List<String> cacheTables(Path folder) throws SQLException {
    List<String> tables = new ArrayList<>();
    try (Connection h2 = h2("jdbc:h2:file:" + folder.resolve("AmazonMarketplace"));
         ResultSet rs = h2.getMetaData().getTables(null, "PUBLIC", "%", null)) {
      while (rs.next()) tables.add(rs.getString("TABLE_NAME"));
    }
    return tables;
  }

  @Test
  void autoCacheFillsTheH2FileAndOfflineAnswersFromItWithTheServerStopped() throws Exception {
    Path folder = Files.createTempDirectory("cache");
    MarketplaceStub stub = StandIn.start();
    int port = stub.getPort();
    List<String> live;
    try {
      // The server is stopped in finally, so it is down before the Offline query whatever happens
      // here.
      live = query(port, ORDERS, "AutoCache=true;CacheLocation=" + folder);
    } finally {
      stub.stop();
    }
    assertEquals(3, live.size(), live.toString());
    // Each row is its column values joined by "|" in SELECT order.
    assertEquals("111-0000001-0000001|Shipped|2|45.98", live.get(0));
    assertTrue(cacheTables(folder).contains("Orders"), cacheTables(folder).toString());
    // Same port, but with the server stopped these rows can only come from the cache file.
    assertEquals(live, query(port, ORDERS, "Offline=true;CacheLocation=" + folder));
    delete(folder);
  }

  @Test
  void cacheRefreshFollowsCacheToleranceAndOfflineRefusesAnUncachedTable() throws Exception {
    Path folder = Files.createTempDirectory("cache");
    MarketplaceStub stub = StandIn.start();
    int port = stub.getPort();
    try {
      List<String> first = query(port, ORDERS, "AutoCache=true;CacheLocation=" + folder);
      // Within the tolerance the cached rows answer; with tolerance 0 the table is read again through a backup copy.
      try (Connection h2 = h2("jdbc:h2:file:" + folder.resolve("AmazonMarketplace"))) {
        // H2 keeps quoted identifiers case-sensitive, so the driver's table and column names need
        // double quotes here.
        h2.createStatement().executeUpdate("DELETE FROM \"Orders\" WHERE \"AmazonOrderId\" = '111-0000001-0000001'");
      }
      // The deleted id sorts first, so the cached answer is the last two of the first three rows,
      // showing that the cache was read and not the server.
      assertEquals(first.subList(1, 3), query(port, ORDERS, "AutoCache=true;CacheLocation=" + folder));
      assertEquals(first, query(port, ORDERS, "AutoCache=true;CacheTolerance=0;CacheLocation=" + folder));
      // The refresh leaves no table whose name ends in _backup_table_.
      assertFalse(cacheTables(folder).stream().anyMatch(t -> t.endsWith("_backup_table_")), cacheTables(folder).toString());
    } finally {
      stub.stop();
    }
    // Destinations was never queried, so it has no cache table; with the server stopped, the
    // Offline query fails.
    SQLException e = assertThrows(SQLException.class, () -> query(port, "SELECT * FROM Destinations", "Offline=true;CacheLocation=" + folder));
    assertTrue(e.getMessage().contains("AutoCache execution failed") && e.getMessage().contains("not in the cache database"), e.getMessage());
    delete(folder);
  }

  /**
   * Builds a ColumnMeta with a scale, since the constructor takes only a name, a SQL type and a
   * size.
   */
  static ColumnMeta column(String name, int type, int size, int scale) {
    ColumnMeta column = new ColumnMeta(name, type, size);
    column.setScale(scale);
    return column;
  }

  /**
   * Five columns covering the mappings under test: text, boolean, decimal with scale 2, timestamp
   * and tinyint.
   */
  static final ColumnMeta[] COLUMNS = {column("Id", Types.VARCHAR, 40, 0), column("Shipped", Types.BOOLEAN, 1, 0),
      column("Total", Types.DECIMAL, 10, 2), column("Updated", Types.TIMESTAMP, 23, 0), column("Items", Types.TINYINT, 3, 0)};

  @Test
  void targetsAreChosenByTheirNames() throws Exception {
    // The dialect comes from the target string: a jdbc:databricks or jdbc:sybase URL gives that
    // subclass, and anything else gives BaseDialect itself, compared here by exact class.
    assertInstanceOf(DatabricksDialect.class, BaseDialect.forTarget(null, "jdbc:databricks://adb.example:443/default"));
    assertInstanceOf(SybaseDialect.class, BaseDialect.forTarget(null, "jdbc:sybase:Tds:db.example:5000/cache"));
    assertEquals(BaseDialect.class, BaseDialect.forTarget(null, "org.h2.Driver jdbc:h2:mem:x").getClass());
    assertTrue(SapHanaDriver.accepts("SAPHana") && !SapHanaDriver.accepts("jdbc:h2:mem:x") && !SapHanaDriver.accepts(""));
    // isParquetSource accepts the bare name "parquet" but not an H2 URL that merely contains the
    // word, and gives false for null.
    assertTrue(ParquetSupport.isParquetSource("parquet") && !ParquetSupport.isParquetSource("jdbc:h2:mem:parquet") && !ParquetSupport.isParquetSource(null));
    // ParquetSupport reports its capabilities as supported and SourceProvider as not.
    assertTrue(new ParquetSupport(null).getCapabilities().supported);
    assertFalse(new SourceProvider(null).getCapabilities().supported);
  }

  @Test
  void databricksWritesBackquotedDdlWithItsTypesAndRunsOnH2InMySqlMode() throws Exception {
    DatabricksDialect classic = new DatabricksDialect(null);
    // This URL has no httpPath, unlike the warehouse URL below.
    classic.open(null, "jdbc:databricks://adb.example:443/default;transportMode=http");
    String create = classic.createTableSql(new TableName(null, null, "Orders"), COLUMNS, null);
    // Classic mapping: BOOLEAN becomes BIT, TINYINT becomes SMALLINT, TIMESTAMP stays, DECIMAL
    // keeps precision 10 and scale 2, and every name is backquoted.
    assertEquals("CREATE TABLE `Orders` (`Id` VARCHAR(40), `Shipped` BIT, `Total` DECIMAL(10,2), `Updated` TIMESTAMP, `Items` SMALLINT)", create);
    DatabricksDialect warehouse = new DatabricksDialect(null);
    warehouse.open(null, "jdbc:databricks://adb.example:443/default;httpPath=/sql/1.0/warehouses/abc");
    // An httpPath naming a SQL warehouse turns TIMESTAMP into TIMESTAMP_NTZ.
    assertTrue(warehouse.createTableSql(new TableName(null, null, "Orders"), COLUMNS, null).contains("`Updated` TIMESTAMP_NTZ"));
    // a column of enumerated values is written as text, and the caller's column is left as it is
    ColumnDefinition status = new ColumnDefinition(COLUMNS[4]);
    status.enumValues = new String[] {"1", "2"};
    // The enumerated column becomes VARCHAR sized by the column size, 3 for Items.
    assertEquals("`Items` VARCHAR(3)", classic.buildColumnDdl(null, null, status).getText());
    assertEquals(0, status.typeMode);
    // An H2 Java source alias defines VERSION() so that the server reports "3.5.1 (build abc)".
    try (Connection server = h2("jdbc:h2:mem:databricksversion")) {
      // Without a warehouse path the server's VERSION() decides: 3.4 and later have TIMESTAMP_NTZ.
      server.createStatement().execute("CREATE ALIAS VERSION AS 'String version() { return \"3.5.1 (build abc)\"; }'");
      DatabricksDialect probed = new DatabricksDialect(null);
      probed.open(server, "jdbc:databricks://adb.example:443/default");
      assertEquals("TIMESTAMP_NTZ", probed.findType(Types.TIMESTAMP).typeName);
    }
    CreateTableNode temporary = new CreateTableNode(new TableName(null, null, "T"), List.of(new ColumnDdl(null, "`A` INTEGER")));
    temporary.setPersistence("TEMP");
    // BaseDialect writes the TEMP persistence and double-quotes the table name; the column DDL
    // text goes in unchanged.
    assertEquals("CREATE TEMP TABLE \"T\" (`A` INTEGER)", new BaseDialect(null).toSql(temporary));
    // The Databricks dialect leaves TEMP out and backquotes the table name.
    assertEquals("CREATE TABLE `T` (`A` INTEGER)", classic.toSql(temporary));
    String alter = classic.toSql(new AlterStatement(new TableName(null, null, "Orders"), new AlterAction(AlterType.ADD_COLUMN, "`Note` VARCHAR(10)")));
    // The Databricks dialect wraps the added column in parentheses.
    assertEquals("ALTER TABLE `Orders` ADD COLUMN (`Note` VARCHAR(10))", alter);
    // MySQL mode lets H2 parse backquoted identifiers, so the generated create and alter run as
    // written.
    try (Connection h2 = h2("jdbc:h2:mem:databricks;MODE=MySQL")) {
      h2.createStatement().execute(create);
      h2.createStatement().execute(alter);
      // The table is empty, so no row comes back; the query still succeeds only if Updated, Total
      // and the added Note all exist.
      assertFalse(h2.createStatement().executeQuery("SELECT `Note`, `Updated`, `Total` FROM `Orders`").next());
    }
  }

  @Test
  void sybaseReadsUnsignedTinyintWiderAndCachesOnH2InSqlServerMode() throws Exception {
    // CacheSettings gives the cache driver class and URL; the H2 URL in MSSQLServer mode is opened
    // with the Sybase dialect.
    SqlDriverBase sybase = SqlDriverBase.open(new ConnectionInfo(null, new CacheSettings("org.h2.Driver", "jdbc:h2:mem:sybase;MODE=MSSQLServer")));
    SqlDriverBase plain = SqlDriverBase.open(new ConnectionInfo(null, new CacheSettings("org.h2.Driver", "jdbc:h2:mem:plain")));
    assertInstanceOf(SybaseDialect.class, sybase.getDialect());
    // The same create, insert and read run on both targets; the value 100 in Items fits either
    // column width.
    for (SqlDriverBase target : List.of(sybase, plain)) {
      TableName table = new TableName(null, null, "Orders");
      target.createTable(table, COLUMNS, null);
      List<DataValue[]> rows = new ArrayList<>();
      // Updated is null, and Items gets an INTEGER value even though its column is TINYINT.
      rows.add(new DataValue[] {new DataValue(Types.VARCHAR, "A-1", null), DataValue.trueValue(),
          new DataValue(Types.DECIMAL, new java.math.BigDecimal("12.50"), null), DataValue.nullValue(), new DataValue(Types.INTEGER, 100, null)});
      target.insertRows(table, COLUMNS, new ResultCursor(COLUMNS, rows));
      ResultCursor read = target.readTable(table, COLUMNS);
      assertTrue(read.next());
      // 12.50 comes back as 12.5 because it is read as a double.
      assertEquals("A-1|true|12.5|100", read.getDataValue(0).asString("") + "|" + read.getDataValue(1).asBoolean(false) + "|"
          + read.getDataValue(2).asDouble(0) + "|" + read.getDataValue(4).asInt(0));
    }
    // Sybase's TINYINT is unsigned, 0 to 255, so its dialect reports Items as SMALLINT, while the
    // plain H2 target keeps TINYINT.
    assertEquals(Types.SMALLINT, sybase.getColumns(null, null, "Orders", "Items")[0].getDataType());
    assertEquals(Types.TINYINT, plain.getColumns(null, null, "Orders", "Items")[0].getDataType());
    sybase.close();
    plain.close();
  }

  @Test
  void sapHanaDropsOnlyAnExistingTableAndMergeReplacesTheCopy() throws Exception {
    SapHanaDriver hana = new SapHanaDriver(new ConnectionInfo(null, new CacheSettings("org.h2.Driver", "jdbc:h2:mem:hana")));
    TableName source = new TableName(null, null, "Orders"), copy = new TableName(null, null, "Orders_copy");
    // Orders does not exist yet; dropping it with the flag set must not fail.
    hana.dropTable(source, true);
    hana.createTable(source, new ColumnMeta[] {COLUMNS[0]}, null);
    // The copy starts with different columns, Shipped and Total, so the checks after copyTable
    // show whether it was replaced.
    hana.createTable(copy, new ColumnMeta[] {COLUMNS[1], COLUMNS[2]}, null);
    hana.getConnection().createStatement().execute("INSERT INTO \"Orders\" VALUES ('A-1')");
    hana.copyTable(source, copy, true, null);
    ColumnMeta[] columns = hana.getColumns(null, null, "Orders_copy", null);
    // The conditional puts the column count into the failure message when the copy has the wrong
    // shape.
    assertEquals("Id", columns.length == 1 ? columns[0].getColumnName() : columns.length + " columns");
    ResultCursor copied = hana.readTable(copy, columns);
    assertEquals("A-1", copied.hasRows() ? copied.getValue(0) : null);
    // This drop targets a table that exists, and tableExists confirms it is gone.
    hana.dropTable(copy, true);
    assertFalse(hana.tableExists(copy));
    hana.close();
  }
}
