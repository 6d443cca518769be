package DalroTro;

import DalroTro.stubs.MarketplaceStub;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

// The tests' stand-in (stubs/) with its seed file, a connection to it, and a statement's rows (the startStub, connect, rows and one of each test).
final class StandIn {
  /** The seed file's text, stubs/seed.json. */
  static String seed() throws IOException {
    // The path is relative, so tests must run from the project folder.
    return new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8);
  }

  /** The stand-in on a free port with the seed file's data. */
  static MarketplaceStub start() throws IOException {
    // Port 0 lets the system pick a free port; read it back with getPort.
    return MarketplaceStub.start(0, seed());
  }

  /** A connection to the stand-in at the port as the seed file's seller with its access token, plus the properties. */
  static Connection connect(int port, String properties) throws SQLException {
    // The properties are appended as they are, so each one must start with ';'.
    return DriverManager.getConnection("jdbc:amazonmarketplace:URL=http://127.0.0.1:" + port
        + ";SellerId=A2SELLER0000001;OAuthAccessToken=Atza|local-access-token" + properties);
  }

  /** The first column of the statement's first row, or null without rows. */
  static String one(Statement statement, String sql) throws SQLException {
    try (ResultSet rs = statement.executeQuery(sql)) {
      return rs.next() ? rs.getString(1) : null;
    }
  }

  /** The rows of the statement, columns joined by '|'. */
  static List<String> rows(Connection c, String sql) throws SQLException {
    List<String> rows = new ArrayList<>();
    try (ResultSet rs = c.createStatement().executeQuery(sql)) {
      while (rs.next()) rows.add(row(rs));
    }
    return rows;
  }

  /** The result set's current row, columns joined by '|'. */
  static String row(ResultSet rs) throws SQLException {
    // String.valueOf and StringBuilder.append both print a NULL column as "null".
    StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
    for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) row.append('|').append(rs.getString(i));
    return row.toString();
  }
}
