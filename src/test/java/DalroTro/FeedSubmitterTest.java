package DalroTro;

import static DalroTro.StandIn.rows;
import static org.junit.jupiter.api.Assertions.*;

import DalroTro.stubs.MarketplaceStub;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The feed procedures through JDBC against the stand-in: SubmitFeed (envelope or LocalPath), GetFeedProcessingReport, CancelFeed.
class FeedSubmitterTest {
  static MarketplaceStub stub;

  @BeforeAll
  static void start() throws Exception {
    stub = StandIn.start();
  }

  @AfterAll
  static void stop() {
    stub.stop();
  }

  static Connection connect() throws SQLException {
    return connect("");
  }

  static Connection connect(String properties) throws SQLException {
    return StandIn.connect(stub.getPort(), properties);
  }

  /** The feed as the stand-in keeps it (the values of the createFeed body), and the content the driver uploaded for it. */
  static String[] sent(Connection c, String feedId) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + stub.getPort() + "/feeds/2021-06-30/feeds/" + feedId))
        .header("x-amz-access-token", "Atza|local-access-token").build();
    String feed = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    String document = feed.replaceAll(".*\"inputFeedDocumentId\":\"([^\"]*)\".*", "$1");
    String content = rows(c, "EXEC GetFeedProcessingReport FeedDocumentId = '" + document + "'").get(0);
    return new String[] { feed, content.substring(0, content.length() - "|true".length()) };
  }

  @Test
  void submitFeedsThenReadTheReportAndCancel() throws Exception {
    Path file = Files.createTempFile("feed", ".xml");
    Files.writeString(file, "<AmazonEnvelope><MessageType>OrderFulfillment</MessageType><Message><MessageID>1</MessageID></Message>"
        + "<Message><MessageID>2</MessageID></Message></AmazonEnvelope>");
    try (Connection c = connect()) {
      List<String> fromFile = rows(c, "EXEC SubmitFeed Feed = 'OrderFulfillment', MarketplaceIds = 'ATVPDKIKX0DER', LocalPath = '"
          + file.toString().replace("'", "''") + "'");
      assertEquals(1, fromFile.size());
      String fileFeed = fromFile.get(0).split("\\|")[0];
      assertTrue(fromFile.get(0).startsWith(fileFeed + "|OrderFulfillment|IN_PROGRESS|20"), fromFile.get(0));
      List<String> envelope = rows(c, "EXEC SubmitFeed Feed = 'OrderAcknowledgement', MarketplaceIds = 'ATVPDKIKX0DER', "
          + "AmazonOrderID = '111-0000002-0000002', StatusCode = 'Success'");
      String envelopeFeed = envelope.get(0).split("\\|")[0];
      assertNotEquals(fileFeed, envelopeFeed);
      // the next read finishes the file's feed: its processing report counts the file's two messages
      String done = rows(c, "SELECT ProcessingStatus, ResultFeedDocumentId FROM Feeds WHERE FeedId = '" + fileFeed + "'").get(0);
      assertTrue(done.startsWith("DONE|"), done);
      String report = rows(c, "EXEC GetFeedProcessingReport FeedDocumentId = '" + done.substring(5) + "'").get(0);
      assertTrue(report.contains("<MessagesProcessed>2</MessagesProcessed>") && report.endsWith("|true"), report);
      // a feed still in the queue is cancelled
      assertEquals(List.of("true"), rows(c, "EXEC CancelFeed FeedId = '50002'"));
      assertEquals(List.of("CANCELLED"), rows(c, "SELECT ProcessingStatus FROM Feeds WHERE FeedId = '50002'"));
    } finally {
      Files.delete(file);
    }
  }

  @Test
  void envelopeFromAggregateRowsAndFeedOptionsFromInputs() throws Exception {
    Path pdf = Files.createTempFile("invoice", ".pdf");
    Files.write(pdf, new byte[] { '%', 'P', 'D', 'F', (byte) 0xE2, (byte) 0x80, 0x0A });
    try (Connection c = connect()) {
      // rows give one message each; fields go in their other:order, an aggregate field nests its own rows
      String feedId = rows(c, "EXEC SubmitFeed Feed = 'OrderAcknowledgement', MarketplaceIds = 'ATVPDKIKX0DER', "
          + "OrderAcknowledgementFeedAggregate = '<row><StatusCode>Success</StatusCode><AmazonOrderID>111-1</AmazonOrderID>"
          + "<Item>[{\"MerchantOrderItemID\":\"m1\",\"AmazonOrderItemCode\":\"c1\"}]</Item></row>"
          + "<row><AmazonOrderID>111-2</AmazonOrderID><StatusCode>Failure</StatusCode></row>'").get(0).split("\\|")[0];
      String envelope = sent(c, feedId)[1];
      assertTrue(envelope.endsWith("<Header><DocumentVersion>1.01</DocumentVersion><MerchantIdentifier>A2SELLER0000001</MerchantIdentifier></Header>"
          + "<MessageType>OrderAcknowledgement</MessageType><Message><MessageID>1</MessageID><OrderAcknowledgement>"
          + "<AmazonOrderID>111-1</AmazonOrderID><StatusCode>Success</StatusCode><Item><AmazonOrderItemCode>c1</AmazonOrderItemCode>"
          + "<MerchantOrderItemID>m1</MerchantOrderItemID></Item></OrderAcknowledgement></Message><Message><MessageID>2</MessageID>"
          + "<OrderAcknowledgement><AmazonOrderID>111-2</AmazonOrderID><StatusCode>Failure</StatusCode></OrderAcknowledgement></Message></AmazonEnvelope>"), envelope);
      // XML that is not rows goes into the envelope as it is
      feedId = rows(c, "EXEC SubmitFeed Feed = 'OrderFulfillment', MarketplaceIds = 'ATVPDKIKX0DER', "
          + "OrderFulfillmentFeedAggregate = '<Message><MessageID>7</MessageID></Message>'").get(0).split("\\|")[0];
      assertTrue(sent(c, feedId)[1].endsWith("<MessageType>OrderFulfillment</MessageType><Message><MessageID>7</MessageID></Message></AmazonEnvelope>"));
      // a file is uploaded byte for byte with its content type; inputs under feedOptions go into the createFeed body
      feedId = rows(c, "EXEC SubmitFeed Feed = 'VATInvoice', MarketplaceIds = 'ATVPDKIKX0DER,A2EUQ1WTGCTBG2', LocalPath = '" + pdf + "', "
          + "FeedContentType = 'application/pdf', OrderId = '111-0000001-0000001', DocumentType = 'Invoice'").get(0).split("\\|")[0];
      String feed = sent(c, feedId)[0];
      assertTrue(feed.contains("\"feedType\":\"UPLOAD_VAT_INVOICE\"") && feed.contains("\"metadata:OrderId\":\"111-0000001-0000001\"")
          && feed.contains("\"metadata:DocumentType\":\"Invoice\"") && !feed.contains("InvoiceNumber")
          && feed.contains("\"marketplaceIds\":[\"ATVPDKIKX0DER\",\"A2EUQ1WTGCTBG2\"]"), feed);
    } finally {
      Files.delete(pdf);
    }
  }

  @Test
  void errorsOfTheFeedProceduresAndTheDownloadPath() throws Exception {
    Path file = Files.createTempFile("feed", ".txt");
    Path report = Files.createTempFile("report", ".xml");
    try (Connection c = connect()) {
      SQLException e = assertThrows(SQLException.class, () -> rows(c, "EXEC SubmitFeed Feed = 'Inventory', MarketplaceIds = 'ATVPDKIKX0DER', LocalPath = '" + file + "'"));
      assertTrue(e.getMessage().contains("The Feed Name Inventory is not supported."), e.getMessage());
      e = assertThrows(SQLException.class, () -> rows(c, "EXEC SubmitFeed Feed = 'OrderAcknowledgement', MarketplaceIds = 'ATVPDKIKX0DER', "
          + "OrderAcknowledgementFeedAggregate = '<row></row>'"));
      assertTrue(e.getMessage().contains("must not contain an empty aggregate"), e.getMessage());
      // the service cancels only feeds in the queue; its error comes through
      e = assertThrows(SQLException.class, () -> rows(c, "EXEC CancelFeed FeedId = '50001'"));
      assertTrue(e.getMessage().contains("Only feeds with processingStatus IN_QUEUE can be cancelled."), e.getMessage());
      e = assertThrows(SQLException.class, () -> rows(c, "EXEC GetFeedProcessingReport FeedDocumentId = 'amzn1.none'"));
      assertTrue(e.getMessage().contains("Feed document amzn1.none could not be found."), e.getMessage());
      // with DownloadPath the report goes to the file, not into FileData
      String done = rows(c, "SELECT ResultFeedDocumentId FROM Feeds WHERE FeedId = '50001'").get(0);
      assertEquals(List.of("null|true"), rows(c, "EXEC GetFeedProcessingReport FeedDocumentId = '" + done + "', DownloadPath = '" + report + "'"));
      assertTrue(Files.readString(report).contains("<ProcessingSummary>"), Files.readString(report));
    } finally {
      Files.delete(file);
      Files.delete(report);
    }
  }

  @Test
  void inputsRequiredWhenNoAggregateGivesThem(@org.junit.jupiter.api.io.TempDir Path schema) throws Exception {
    Files.writeString(schema.resolve("SubmitFeed.rsd"), "<procedure name=\"SubmitFeed\"><input name=\"Feed\"/><input name=\"MarketplaceIds\"/>"
        + "<input name=\"OrderAcknowledgementFeedAggregate\"/><input name=\"AmazonOrderID\" other:requiredIfAggregateEmpty=\"true\" "
        + "other:postdataxpath=\"OrderAcknowledgement/AmazonOrderID\" other:order=\"1\"/><output name=\"FeedId\"/></procedure>");
    try (Connection c = connect(";Location=" + schema)) {
      SQLException e = assertThrows(SQLException.class, () -> rows(c, "EXEC SubmitFeed Feed = 'OrderAcknowledgement', MarketplaceIds = 'ATVPDKIKX0DER'"));
      assertTrue(e.getMessage().contains("The following input is required: AmazonOrderID."), e.getMessage());
      assertEquals(1, rows(c, "EXEC SubmitFeed Feed = 'OrderAcknowledgement', MarketplaceIds = 'ATVPDKIKX0DER', "
          + "OrderAcknowledgementFeedAggregate = '[{\"AmazonOrderID\":\"111-3\"}]'").size());
    }
  }
}
