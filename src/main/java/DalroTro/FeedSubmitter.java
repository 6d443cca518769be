/*
 * Submits a feed to a marketplace feeds service in three requests, then reports the result. run
 * first posts the content type to get a feed document id and upload URL, then puts the feed body
 * to that URL, built as an XML envelope from inputs or aggregates or read from a local file or
 * input stream, then posts a create-feed request naming the feed type, document id, marketplace
 * ids and feedOptions. checkFeedResult then queries the feeds table for the new id and either sets
 * output values or throws the collected error descriptions. The settings item is rewritten between
 * requests and carries each request's url, method and body.
 */
package DalroTro;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class FeedSubmitter extends MarketplaceRequestHandler implements ConnectionConfigurer {
   private String marketPlace;
   /**
    * Metadata for the procedure's parameters; it decides which row fields go into the XML, their
    * order, paths and nesting, and which feedOptions are sent.
    */
   private ParamMetaList feedFields;
   ProviderConnection feedConnection;
   /**
    * Read from ProcedurePooling with true as the fallback; while false, configure pushes a row for
    * each call.
    */
   private boolean pooling = false;
   /** The request's values (the base's input) and the context it runs in, under the names this code reads them by. */
   private DataItem settings;
   private ServiceContext engine;
   /** The procedure the call runs (SubmitFeed), whose inputs are the feed's fields. */
   private TableInfo tableInfo;

   @Override
   public String getDescription() {
      return "";
   }

   @Override
   public void execute(ServiceContext context) throws ProviderException {
      // super.execute must run first, since it supplies the input and connection used below.
      super.execute(context);
      // settings is the same object as input, so later set and remove calls change the input too.
      this.settings = this.input;
      this.engine = context;
      this.tableInfo = ((CallStatement) context.getObject("statement")).getProcedure().getTableInfo();
      // the service context's settings hold the request's values (token included) for the reload before the upload
      ConfigReader.copySettings(this.input, context.getSettings(), true);
      this.marketPlace = this.settings.get("MarketPlace");
      this.feedFields = ConnectionStringParser.getFields(this.connection, ConnectionStringParser.lookupTable(this.tableInfo));
      this.feedConnection = this.connection;
   }

   @Override
   public void run(ServiceContext serviceContext) throws ProviderException {
      // Loads all state through execute before any setting is read.
      this.execute(serviceContext);
      ArrayList marketplaceIds = new ArrayList();
      String marketplaceIdsStr = this.settings.get("MarketplaceIds");
      if (ConfigReader.isNullOrEmpty(marketplaceIdsStr)) {
         throw Errors.missingParameter("marketplaceIds");
      } else {
         // Each comma-separated id of MarketplaceIds goes in as a quoted JSON string of its own, as RequestReport sends them.
         for (String marketplaceId : ConfigReader.split(marketplaceIdsStr, ",")) marketplaceIds.add("\"" + marketplaceId + "\"");
         // The first request targets the documents endpoint of the host getApiHost gives for
         // MarketPlace.
         this.url = this.getApiHost(this.marketPlace);
         this.url = this.url + "/feeds/2021-06-30/documents";
         this.pooling = ConfigReader.parseBoolean(this.settings.get("ProcedurePooling"), true);
         String feed = this.engine.getInput("Feed");
         if (ConfigReader.isNullOrEmpty(feed)) {
            throw Errors.missingParameter("Feed");
         } else {
            ArrayList requiredValues = new ArrayList();
            Iterator fieldIterator = this.feedFields.getFields().iterator();

            // These loops only walk the feed fields, noting each field flagged
            // other:requiredIfAggregateEmpty whose value is empty; once the iterator runs out, the
            // branch below performs the whole submission and returns, which is the only way out.
            while(true) {
               while(true) {
                  ColumnMeta fieldMeta;
                  String isRequiredIfAggEmpty;
                  boolean isValueEmpty;
                  do {
                     if (!fieldIterator.hasNext()) {
                        // Without FeedContentType the document is requested as "text/xml;
                        // charset=utf-8", and the same type is later sent with the upload.
                        String feedContentType = ConfigReader.valueOrDefault(this.engine.getInput("FeedContentType"), "text/xml; charset=utf-8");
                        this.settings.set("url", this.url);
                        this.settings.set("requesttype", "post");
                        this.settings.set("postdata", "{\n \"contentType\":\"" + feedContentType + "\"\n}");
                        ConnectionSettings[] csCur = this.engine.request(new JsonRequest(), this.settings);
                        if (csCur.length == 0) {
                           throw Errors.failure("Failed to retrieve feedDocumentID.", new Object[0]);
                        }

                        // Only the first response row is read for the document id and the upload
                        // URL.
                        String feedDocId = csCur[0].get("feedDocumentId");
                        String responseUrl = csCur[0].get("url");
                        // Clearing every setting and reloading the service context's values drops
                        // the first request's url and postdata, so the upload starts from the
                        // original inputs.
                        this.settings.remove("*");
                        ConfigReader.copySettings(serviceContext.getSettings(), this.settings, false);
                        this.settings.set("url", responseUrl);
                        this.settings.set("requesttype", "put");

                        try {
                           String localPath = this.engine.getInput("LocalPath");
                           InputStream dataStream = (InputStream)this.engine.findObject("stream:content");
                           // The body is built as XML only when neither LocalPath nor a content
                           // stream is given; otherwise the diskio access check runs and LocalPath
                           // is preferred over the stream.
                           if (ConfigReader.isNullOrEmpty(localPath) && dataStream == null) {
                              this.settings.set("postdata", this.buildFeedXml(feed, requiredValues));
                           } else {
                              this.connection.checkAccess("diskio", "SubmitFeed");
                              byte[] postdata;
                              if (!ConfigReader.isNullOrEmpty(localPath)) {
                                 postdata = SecureFileUtils.readBytes(this.engine, localPath, 2);
                              } else {
                                 postdata = ConfigReader.readAll(dataStream);
                              }

                              // File or stream bytes travel as the engine's postdata object rather
                              // than as a setting.
                              this.engine.setObject("postdata", postdata);
                           }

                           // Names still here had an empty input and appeared as a column in no
                           // feed row; with a file, stream or raw XML aggregate no row is read, so
                           // every flagged empty field fails here.
                           if (requiredValues.size() > 0) {
                              throw Errors.missingParameter(ConfigReader.join(", ", requiredValues));
                           }

                           this.settings.set("noSignature", "true");
                           this.settings.set("contenttype", feedContentType);
                           this.engine.requestEach(new JsonRequest(), this.settings, this);
                        } finally {
                           this.engine.setObject("postdata", null);
                        }

                        Hashtable feedOptions = new Hashtable();
                        // Every feedOptions value is pre-quoted as a JSON string except
                        // marketplaceIds, which stays the list of quoted ids.
                        feedOptions.put("feedType", "\"" + this.feedTypeToDocType(feed) + "\"");
                        feedOptions.put("inputFeedDocumentId", "\"" + feedDocId + "\"");
                        feedOptions.put("marketplaceIds", marketplaceIds);
                        Iterator optionIterator = this.feedFields.getFields().iterator();

                        while(optionIterator.hasNext()) {
                           ColumnMeta fieldMetadata = (ColumnMeta)optionIterator.next();
                           String param = fieldMetadata.getName();
                           String ppath = fieldMetadata.getAttribute("other:postdataxpath");
                           String value = this.settings.get(param);
                           // A field joins feedOptions, keyed by its postdataxpath, when that path
                           // begins with "feedOptions" and the field has a value.
                           if (ConfigReader.startsWith(ppath, "feedOptions", true) && !ConfigReader.isNullOrEmpty(value)) {
                              feedOptions.put(ppath, "\"" + value + "\"");
                           }
                        }

                        this.url = this.getApiHost(this.marketPlace);
                        this.url = this.url + "/feeds/2021-06-30/feeds";
                        this.settings.set("url", this.url);
                        this.settings.set("postdata", this.buildJsonBody(feedOptions));
                        this.settings.set("requesttype", "post");
                        // Nulling these undoes the upload-only settings before the create-feed
                        // post.
                        this.settings.set("noSignature", null);
                        this.settings.set("contenttype", null);
                        csCur = this.engine.request(new JsonRequest(), this.settings);
                        if (csCur.length == 0) {
                           throw Errors.failure("Failed to submit createFeed request", new Object[0]);
                        }

                        // feedId comes from the first response row; checkFeedResult quotes it and
                        // turns null into NULL.
                        String feedId = csCur[0].get("feedId");
                        this.checkFeedResult(feedId, feed);
                        return;
                     }

                     fieldMeta = (ColumnMeta)fieldIterator.next();
                     String param = fieldMeta.getName();
                     String value = this.settings.get(param);
                     isRequiredIfAggEmpty = fieldMeta.getAttribute("other:requiredIfAggregateEmpty");
                     isValueEmpty = ConfigReader.isNullOrEmpty(value);
                  } while(!ConfigReader.parseBoolean(isRequiredIfAggEmpty, false));

                  if (isValueEmpty) {
                     requiredValues.add(fieldMeta.getName());
                  }
               }
            }
         }
      }
   }

   /**
    * Maps the six supported feed names, compared through ConfigReader.equalsIgnoreCase, to
    * document types; for example "orderfulfillment" gives POST_ORDER_FULFILLMENT_DATA, and any
    * other name is rejected with invalidInput.
    */
   private String feedTypeToDocType(String feed) throws ProviderException {
      if (ConfigReader.equalsIgnoreCase(feed, "OrderAcknowledgement")) {
         return "POST_ORDER_ACKNOWLEDGEMENT_DATA";
      } else if (ConfigReader.equalsIgnoreCase(feed, "OrderAdjustment")) {
         return "POST_PAYMENT_ADJUSTMENT_DATA";
      } else if (ConfigReader.equalsIgnoreCase(feed, "OrderFulfillment")) {
         return "POST_ORDER_FULFILLMENT_DATA";
      } else if (ConfigReader.equalsIgnoreCase(feed, "OrderSourcingOnDemand")) {
         return "POST_EXPECTED_SHIP_DATE_SOD";
      } else if (ConfigReader.equalsIgnoreCase(feed, "VATInvoice")) {
         return "UPLOAD_VAT_INVOICE";
      } else if (ConfigReader.equalsIgnoreCase(feed, "CartonContentsRequest")) {
         return "POST_FBA_INBOUND_CARTON_CONTENTS";
      } else {
         throw Errors.invalidInput("The Feed Name {0} is not supported.", feed);
      }
   }

   /**
    * The aggregate is the input named after the feed plus "FeedAggregate", such as
    * OrderFulfillmentFeedAggregate. Text that contains <row>, is wrapped in {} or [{...}], or ends
    * with #temp is read as rows, each becoming one Message; other non-empty text is taken as raw
    * XML; with no aggregate the input row becomes the only Message.
    */
   private String buildFeedXml(String feed, ArrayList requiredInputs) throws ProviderException {
      String sellerId = this.settings.get("SellerId");
      XmlBuilder envelope = this.buildEnvelope(sellerId);
      envelope.set("/AmazonEnvelope/MessageType", feed);
      String aggregateName = feed + "FeedAggregate";
      String aggregate = this.engine.getInput(aggregateName);
      if (!ConfigReader.isNullOrEmpty(aggregate)) {
         if (ConfigReader.contains(aggregate, "<row>", true) || ConfigReader.startsWith(aggregate, "{", false) && ConfigReader.endsWith(aggregate, "}", false) || ConfigReader.startsWith(aggregate, "[{", false) && ConfigReader.endsWith(aggregate, "}]", false) || ConfigReader.endsWith(aggregate, "#temp", true)) {
            ConnectionSettings[] udfAggCursors = null;

            try {
               udfAggCursors = AggregateReader.read(this.feedConnection, aggregate, aggregateName, "", true, true);
            } catch (Exception e) {
               throw ErrorWrapper.wrap(e);
            }

            if (udfAggCursors.length == 0) {
               throw Errors.invalidInput("InventoryFeedAggregate parameter must not contain an empty aggregate or temporary table.");
            }

            for(int i = 0; i < udfAggCursors.length; ++i) {
               // Row i is written with MessageID i+1, so ids start at 1 for the first row.
               envelope.set("/AmazonEnvelope/Message[" + i + "]/MessageID", ConfigReader.formatInt(i + 1));
               RowValues udfRow = new RowValues(udfAggCursors[i]);
               this.appendRecord(envelope, udfRow, "/AmazonEnvelope/Message", "", i, requiredInputs);
            }
         } else {
            // raw XML aggregate: insert it verbatim into the envelope
            envelope.set("/AmazonEnvelope/ReplaceWithValue", "{value}", false);
            // The placeholder node is replaced in the serialized text, so the aggregate goes in as
            // markup instead of through envelope.set.
            aggregate = ConfigReader.replace(envelope.toString(), "<ReplaceWithValue>{value}</ReplaceWithValue>", aggregate);
            return aggregate;
         }
      } else {
         envelope.set("/AmazonEnvelope/Message/MessageID", "1");
         RowValues udfRow = new RowValues(this.engine.getInputRow());
         this.appendRecord(envelope, udfRow, "/AmazonEnvelope/Message", "", 0, requiredInputs);
      }

      return envelope.toString();
   }

   /**
    * Orders the row's feed fields by their other:order attribute, 0 when missing, before writing
    * them, and removes each found field from requiredInputs, so a column in any row satisfies that
    * requirement.
    */
   private void appendRecord(XmlBuilder envelope, RowValues record, String rootName, String context, int i, ArrayList requiredInputs) throws ProviderException {
      String[] rowFields = ConfigReader.splitList(record.getNames("*"));
      Hashtable orderedFields = new Hashtable();
      // One slot per feed field; slots that no row field fills stay null and are skipped after
      // sorting.
      Object[] order = new Object[this.feedFields.size()];
      int k = 0;
      int nameCount = rowFields.length;

      for(int j = 0; j < nameCount; ++j) {
         String field = rowFields[j];
         if (this.feedFields.contains(field)) {
            ColumnMeta fieldMeta = this.feedFields.get(field);
            order[k++] = ConfigReader.parseInt(fieldMeta.getAttribute("other:order"), 0);
            orderedFields.put((Integer)order[k - 1], fieldMeta.getName());
            requiredInputs.remove(fieldMeta.getName());
         }
      }

      order = ConfigReader.sort(order, new OrderComparator());
      ArrayList orderedFieldNames = new ArrayList();

      for(k = 0; k < order.length; ++k) {
         if (order[k] != null) {
            orderedFieldNames.add(orderedFields.get((Integer)order[k]));
         }
      }

      this.appendFields(envelope, orderedFieldNames, record, rootName, context, i, requiredInputs);
   }

   /**
    * Writes each field under rootName[i], e.g. /AmazonEnvelope/Message[0] for the first message;
    * fields not among the feed fields raise invalidInput, while non-input parameters and null
    * values are skipped.
    */
   private void appendFields(XmlBuilder envelope, ArrayList fields, RowValues record, String rootName, String context, int i, ArrayList requiredInputs) throws ProviderException {
      StringBuilder xpath = new StringBuilder();
      xpath.append(rootName).append("[").append(i).append("]");
      Iterator fieldIterator = fields.iterator();

      while(true) {
         String field;
         String fieldNode;
         ColumnMeta fieldMeta;
         do {
            if (!fieldIterator.hasNext()) {
               return;
            }

            field = (String)fieldIterator.next();
            fieldNode = context + field;
            fieldMeta = this.feedFields.get(fieldNode);
            if (fieldMeta == null) {
               throw Errors.invalidInput("The Input Parameter '{0}' is not part of this feed", field);
            }
         } while(fieldMeta.getDirection() != java.sql.DatabaseMetaData.procedureColumnIn);

         String value = record.getValue(field);
         if (value != null) {
            String fieldPath;
            // An aggregate field's value is read into nested rows, each appended recursively under
            // the field's resolved path with its own index k.
            if (ConfigReader.parseBoolean(fieldMeta.getAttribute("other:isaggregate"), false)) {
               ConnectionSettings[] udfAggCursors = null;

               try {
                  udfAggCursors = AggregateReader.read(this.feedConnection, value, fieldNode, "", true, false);
               } catch (Exception e) {
                  throw ErrorWrapper.wrap(e);
               }

               if (udfAggCursors != null) {
                  for(int k = 0; k < udfAggCursors.length; ++k) {
                     RowValues udfRow = new RowValues(udfAggCursors[k]);
                     fieldPath = this.resolveXPath(xpath, fieldMeta.getAttribute("other:postdataxpath"), fieldMeta);
                     this.appendRecord(envelope, udfRow, fieldPath, "", k, requiredInputs);
                  }
               }
            } else {
               fieldPath = fieldMeta.getAttribute("other:postdataxpath");
               // A plain field without other:postdataxpath is never written to the XML.
               if (!ConfigReader.isNullOrEmpty(fieldPath)) {
                  String subpath = this.resolveXPath(xpath, fieldPath, fieldMeta);
                  envelope.set(subpath, value, false);
               }
            }
         }
      }
   }

   /**
    * Appends postdataxpath to the current path, inserting the parent element's path first when it
    * is not already there. Example: with xpath /R[0], field path B and a parent whose path is A
    * give /R[0]/A/B, while xpath /R[0]/A[1] gives /R[0]/A[1]/B. other:parentelement must name a
    * feed field.
    */
   private String resolveXPath(StringBuilder xpath, String postdataxpath, ColumnMeta fmeta) throws ProviderException {
      String parent = ConfigReader.valueOrDefault(fmeta.getAttribute("other:parentelement"), "");
      if (ConfigReader.isNullOrEmpty(parent)) {
         return xpath + "/" + postdataxpath;
      } else {
         ColumnMeta parentMeta = this.feedFields.get(parent);
         String parentPostData = parentMeta.getAttribute("other:postdataxpath");
         if (xpath.indexOf(parentPostData) > 0) {
            return xpath + "/" + postdataxpath;
         } else {
            String parentXPath = this.resolveXPath(xpath, parentPostData, parentMeta);
            return parentXPath + "/" + postdataxpath;
         }
      }
   }

   @Override
   public void configure(ConnectionSettings row) throws ProviderException {
      // With pooling on, the default, this method pushes nothing.
      if (!this.pooling) {
         this.engine.pushRow();
      }

   }

   public void checkFeedResult(String feedId, String feedType) throws ProviderException {
      // Single quotes are doubled for the SQL literal: feed id ab'c becomes 'ab''c', and a null id
      // becomes NULL.
      String feedIdLiteral = feedId == null ? "NULL" : "'" + feedId.replace("'", "''") + "'";
      String query = ConfigReader.format("SELECT {0} FROM {1} Where {2} = {3}", new String[]{"*", "feeds", "FeedId", feedIdLiteral});

      QueryRequest feedQuery;
      try {
         StatementFactory command = new StatementFactory();
         BaseCursorStatement statement = command.create(this.connection, 1, query);
         statement.prepareQuery();
         feedQuery = statement.getQuery();
      } catch (Exception e) {
         feedQuery = ConnectionStringParser.parseQuery(query);
      }

      this.engine.setObject("query", feedQuery);
      ConnectionSettings[] reportCursor = this.engine.request(new ReportProcessor(), this.settings);
      // Only the first report row's MessagesWithError decides success, with 0 given as the
      // fallback.
      int msgWithError = ConfigReader.parseInt(reportCursor[0].get("MessagesWithError"), 0);
      if (msgWithError == 0) {
         this.engine.setOutput("FeedId", feedId);
         this.engine.setOutput("FeedType", feedType);
         this.engine.setOutput("FeedProcessingStatus", reportCursor[0].get("processingStatus"));
         this.engine.setOutput("SubmittedDate", reportCursor[0].get("createdTime"));
         this.engine.pushRow();
      } else {
         // On errors every report row's ResultDescription goes into the message, one per line.
         StringBuilder errorMsg = new StringBuilder();
         int reportCount = reportCursor.length;

         for(int j = 0; j < reportCount; ++j) {
            ConnectionSettings cursor = reportCursor[j];
            errorMsg.append(cursor.get("ResultDescription"));
            errorMsg.append("\n");
         }

         throw Errors.failure(errorMsg.toString(), new Object[0]);
      }

   }
}
