/*
 * Decides whether a bulk UPDATE or DELETE may run, and turns empty-value and null-value modes into
 * bit flags. executeBatchQuery first honours connection options that permit any filter. It may
 * then try an advanced batch through the executor, and otherwise it requires the WHERE clause to
 * be an AND of equality comparisons between key columns and literals. getInsertUpdateFlags builds
 * the policy bits that applyNullPolicy then applies to each value.
 */
package DalroTro;

public class BulkUpdateHelper {

   /**
    * Order matters: the permissive options return before any request or schema lookup. When
    * AllowAdvancedBatch is set, a failed probe falls through to key validation, and a validation
    * failure then returns false instead of throwing. Operations other than UPDATE or DELETE pass
    * with true, as do a null operation and a null statement.
    */
   public static boolean executeBatchQuery(QueryOperation topLevelOperation, ProviderConnection conn, int batchSize) throws Exception {
      boolean allowAnyFilter = conn.allowsAnyFilter();
      boolean allowWithoutKey = conn.getOption("AllowNonKeyColumnInWhereClause", conn.getFlag(ConnectionProperty.AllowUpdatesWithoutKey, false));
      boolean alwaysExecuteBatch = conn.getFlag(ConnectionProperty.AllowAdvancedBatch, false);
      if(allowAnyFilter || allowWithoutKey) {
         return true;
      } else if(alwaysExecuteBatch && canExecuteAdvancedBatch(topLevelOperation, conn, batchSize)) {
         return true;
      } else {
         try {
            if(topLevelOperation != null) {
               QueryRequest stmt = topLevelOperation.getStatement();
               if(stmt != null && (StatementKind.UPDATE == topLevelOperation.getOperationType() || StatementKind.DELETE == topLevelOperation.getOperationType())) {
                  TableReference table = stmt.getTable();
                  // Fetches the table's schema so that each filtered column can be checked for key
                  // status.
                  TableDefinition keyFields = conn.getTableSchema(table.getCatalog(), table.getSchema(), table.getName(), true);
                  validateKeyFilter(stmt.getWhereClause(), keyFields);
               }
            }

            return true;
         } catch (Exception e) {
            if(!alwaysExecuteBatch) {
               throw QueryErrors.wrap(ErrorCategory.BULK, e, "The query cannot be executed: {0} is not supported.", new Object[]{topLevelOperation != null?topLevelOperation.getName():null});
            } else {
               return false;
            }
         }
      }
   }

   /**
    * Executes the operation as a batch request carrying the batch size through the connection's
    * executor, rather than only checking it. A null result, or any status other than Complete,
    * counts as unsupported.
    */
   private static boolean canExecuteAdvancedBatch(QueryOperation topLevelOperation, ProviderConnection connection, int batchSize) throws Exception {
      BatchRequest batchRequest = new BatchRequest(topLevelOperation, 1, null, ConfigReader.toObject(batchSize));
      ExecutionResult batchResult = connection.getExecutor().execute(batchRequest);
      return batchResult != null && batchResult.getStatus() == ExecutionStatus.Complete;
   }

   /**
    * op 1 reads the insert modes and op 2 the update modes; any other op leaves both null and
    * returns 0. Bits 1 and 4 come from the empty-value mode, and bits 2 and 8 from the null-value
    * mode. Example: op 1 with empty mode INSERTASEMPTY and null mode IGNOREININSERT gives 1 | 8 =
    * 9.
    */
   public static int getInsertUpdateFlags(ProviderConnection conn, int op) {
      int policy = 0;
      String blankValue = null;
      String nullValue = null;
      if(1 == op) {
         blankValue = conn.getEmptyValueMode().getInsertMode();
         nullValue = conn.getNullValueMode().getInsertMode();
      } else if(2 == op) {
         blankValue = conn.getEmptyValueMode().getUpdateMode();
         nullValue = conn.getNullValueMode().getUpdateMode();
      }
      if(!ConfigReader.isNullOrEmpty(blankValue)) {
         if(blankValue.equals("IGNOREININSERT")) {
            policy |= 4;
         } else if(blankValue.equals("INSERTASEMPTY")) {
            policy |= 1;
         }
      }
      if(!ConfigReader.isNullOrEmpty(nullValue)) {
         if(nullValue.equals("IGNOREININSERT")) {
            policy |= 8;
         } else if(nullValue.equals("INSERTASNULL")) {
            policy |= 2;
         }
      }
      // Update keywords are tested whichever op was given, so a mode value sets its bit no matter
      // which branch read it.
      if(!ConfigReader.isNullOrEmpty(blankValue)) {
         if(blankValue.equals("IGNOREINUPDATE")) {
            policy |= 4;
         } else if(blankValue.equals("UPDATETOEMPTY")) {
            policy |= 1;
         }
      }
      if(!ConfigReader.isNullOrEmpty(nullValue)) {
         if(nullValue.equals("IGNOREINUPDATE")) {
            policy |= 8;
         } else if(nullValue.equals("UPDATETONULL")) {
            policy |= 2;
         }
      }
      return policy;
   }

   /**
    * Null and the empty string are handled by separate bits. Null returns null under bit 4, and
    * otherwise becomes DefaultValues.UNSET, or "" under bit 1. The empty string becomes null under
    * bit 8 or bit 2. Any other value passes through unchanged. With policy 9, null becomes "" and
    * "" becomes null.
    */
   public static Object applyNullPolicy(Object value, int policy) {
      if(value == null) {
         if((policy & 4) > 0) {
            return null;
         }
         value = DefaultValues.UNSET;
         if((policy & 1) > 0) {
            value = "";
         }
      } else if("".equals(value)) {
         if((policy & 8) > 0) {
            return null;
         }
         if((policy & 2) > 0) {
            value = null;
         }
      }
      return value;
   }

   /**
    * Walks the filter tree recursively. A comparison passes only with '=', a column on one side
    * and a literal on the other, and a column that is a key or has TREAT_AS_KEY true. An AND needs
    * both sides to pass, and anything else, including OR, throws. Example: Id = 5 AND Code = 'x'
    * passes when both columns are keys, while Id = 5 OR Id = 6 fails.
    */
   private static void validateKeyFilter(AbstractHandler filterer, TableDefinition keyFields) throws Exception {
      String column;
      boolean areKeyFields;
      if(filterer instanceof ComparisonExpression) {
         column = "";
         areKeyFields = false;
         boolean isEqual = false;
         boolean isConst = false;
         ComparisonExpression filter = (ComparisonExpression)filterer;
         if(filter.getOperator() == Operator.EQUAL) {
            isEqual = true;
         }
         // The left side is checked first. If it is a column, only a literal on the right counts
         // as constant, so a comparison between two columns fails.
         if(filter.getLeft() instanceof NamedExpression) {
            column = ((NamedExpression)filter.getLeft()).getName();
            if(filter.getRight() instanceof Literal) {
               isConst = true;
            }
         } else if(filter.getRight() instanceof NamedExpression) {
            column = ((NamedExpression)filter.getRight()).getName();
            if(filter.getLeft() instanceof Literal) {
               isConst = true;
            }
         }
         // A null schema, or a column missing from it, leaves areKeyFields false and the
         // comparison fails.
         if(keyFields != null && keyFields.hasColumn(column)) {
            if(keyFields.isKeyColumn(column)) {
               areKeyFields = true;
            } else {
               String treatAsKey = keyFields.getColumnAttribute(column, ColumnAttributes.TREAT_AS_KEY);
               areKeyFields = ConfigReader.parseBoolean(treatAsKey, false);
            }
         }
         if(areKeyFields && isEqual && isConst) {
            return;
         }
         throw QueryErrors.create(ErrorCategory.BULK, "Unable to execute the batch query. The filter must only compare primary keys with an \'=\'. The column [{0}] is either not a primary key or not compared with an \'=\'.", new Object[]{column});
      } else if(filterer instanceof LogicalExpression) {
         LogicalExpression logical = (LogicalExpression)filterer;
         if(logical.getConnective() == LogicalOperator.And) {
            // Operands that are not AbstractHandler instances are skipped rather than rejected.
            if(logical.getLeft() instanceof AbstractHandler) {
               validateKeyFilter((AbstractHandler)logical.getLeft(), keyFields);
            }
            if(logical.getRight() instanceof AbstractHandler) {
               validateKeyFilter((AbstractHandler)logical.getRight(), keyFields);
            }
         } else {
            throw QueryErrors.create(ErrorCategory.BULK, "Unable to execute the batch query. The filter must only compare primary keys with an \'=\'. The column [{0}] is either not a primary key or not compared with an \'=\'.", new Object[]{""});
         }
      } else {
         throw QueryErrors.create(ErrorCategory.BULK, "Unable to execute the batch query. The filter must only compare primary keys with an \'=\'. The column [{0}] is either not a primary key or not compared with an \'=\'.", new Object[]{""});
      }
   }
}
