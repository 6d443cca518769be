/*
 * Runs an updategram's sync blocks against the connection and returns the total number of affected
 * rows. A block holding one statement is executed directly with its converted parameters; a block
 * holding several adds each to a batch prepared from the first such statement's text. Failures are
 * collected per sync instead of stopping the loop, and if any occurred a single error listing them
 * is thrown after all blocks have run.
 */
package DalroTro;

import java.util.Iterator;
import java.util.List;

class UpdategramsCommand extends BaseCursorStatement {
   /**
    * Nothing is checked before execution, and wrapResult returns the cursor unchanged.
    */
   @Override
   protected void checkPrerequisites() throws Exception {
   }

   @Override
   protected ResultCursor wrapResult(ResultCursor input) throws Exception {
      return input;
   }

   @Override
   public ResultCursor execute() throws Exception {
      BatchCommand dataCommand = null;
      int affectedRows = 0;
      String adoData = this.statement.getUpdategramData().getText();
      Updategram updategrams = new Updategram(adoData);
      StringBuilder message = new StringBuilder();
      // syncNum counts blocks from 1 and labels each collected message, e.g. "Sync[2]: ..." for
      // the second block.
      int syncNum = 1;
      SyncBlock[] blocks = updategrams.getSyncBlocks();
      // Multiple syncs are allowed unless the EnableMultipeSyncs property (so spelled in the property table) says otherwise.
      if (blocks.length > 1 && !this.enableMultipleSyncs()) {
         throw ErrorFactory.create(ErrorCategory.STMT, "Multiple sync blocks were detected but EnableMultipleSyncs was set to false.");
      } else {
         TypeConverters converters = TypeConverters.DEFAULT;
         int blockCount = blocks.length;

         for(int blockIndex = 0; blockIndex < blockCount; ++blockIndex) {
            SyncBlock block = blocks[blockIndex];

            try {
               if (block.size() == 1) {
                  SyncStatement syncGram = block.get(0);
                  String query = syncGram.toSql(SqlWriter.create());
                  List fields = syncGram.parameters;
                  // The shared parameters list is cleared before each statement so values from an
                  // earlier statement are not bound again.
                  this.parameters.clear();
                  Iterator fieldIterator = fields.iterator();

                  while(fieldIterator.hasNext()) {
                     SyncParameter field = (SyncParameter)fieldIterator.next();
                     // Each value is converted to the type SchemaReader.typeOf gives for the
                     // parameter's type name before binding.
                     int type = SchemaReader.typeOf(field.typeName);
                     Object value = converters.convert(field.value, type, 0);
                     this.parameters.add(new QueryParameter(field.name, value));
                  }

                  ResultCursor cursor = null;

                  try {
                     cursor = this.runQuery(query, this.parameters);
                     // Only positive update counts are added, so statements reporting zero or a
                     // negative count add nothing.
                     if (cursor.getUpdateCount() > 0) {
                        affectedRows += cursor.getUpdateCount();
                     }
                  } finally {
                     if (cursor != null) {
                        cursor.close();
                     }

                  }
               } else {
                  for(int i = 0; i < block.size(); ++i) {
                     QueryRequest query = QueryRequest.parse(block.get(i).getSql());
                     // The batch is prepared once, from the first batched statement's text, and
                     // later statements are added to it with their own parsed queries.
                     if (dataCommand == null) {
                        dataCommand = this.connection.prepareBatch(query.getText());
                     }

                     List fields = block.get(i).parameters;
                     this.parameters.clear();
                     Iterator fieldIterator = fields.iterator();

                     while(fieldIterator.hasNext()) {
                        SyncParameter field = (SyncParameter)fieldIterator.next();
                        int type = SchemaReader.typeOf(field.typeName);
                        Object value = converters.convert(field.value, type, 0);
                        this.parameters.add(new QueryParameter(field.name, value));
                     }

                     dataCommand.addBatch(null, query, this.parameters);
                  }
               }
            } catch (Exception e) {
               if (message.length() > 0) {
                  message.append(ConfigReader.getSystemProperty("line.separator", "\r\n"));
               }

               message.append("Sync[" + syncNum + "]: " + ConfigReader.errorMessage(e));
            }

            // The batch outlives the block that created it; the statements each block added run
            // when its update counts are read after that block.
            if (dataCommand != null) {
               int[] rowsAffected = dataCommand.getUpdateCounts();
               if (rowsAffected != null) {
                  for(int i = 0; i < rowsAffected.length; ++i) {
                     Exception ex = dataCommand.getError(i);
                     // Each batched statement with no error adds its count; a failing one adds its
                     // message under the current sync number.
                     if (ex == null) {
                        affectedRows += rowsAffected[i];
                     } else {
                        if (message.length() > 0) {
                           message.append(ConfigReader.getSystemProperty("line.separator", "\r\n"));
                        }

                        message.append("Sync[" + syncNum + "]: " + ConfigReader.errorMessage(ex));
                     }
                  }
               }
            }

            ++syncNum;
         }

         // Any collected message fails the whole command, even though statements that succeeded
         // have already run.
         if (message.length() > 0) {
            throw ErrorFactory.create(ErrorCategory.STMT, "Updategrams error: {0}", new Object[]{message.toString()});
         } else {
            return (new ResultBuilder(this.connection, null)).setUpdateCount(affectedRows).build();
         }
      }
   }

   private ResultCursor runQuery(String command, ParameterList parameters) throws Exception {
      return (new StatementFactory()).create(this.connection, 1, command).executeWith(parameters);
   }

   /**
    * A missing or empty property leaves multiple syncs enabled; otherwise the value is parsed as a
    * boolean with false as the fallback.
    */
   private Boolean enableMultipleSyncs() throws ProviderException {
      String value = this.connection.getProperty("enablemultipesyncs");
      boolean enableMultiple = true;
      if (value != null && value.length() > 0) {
         enableMultiple = ConfigReader.parseBoolean(value, false);
      }

      return enableMultiple;
   }
}
