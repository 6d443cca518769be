/*
 * Runs a CREATE TABLE statement in one of two ways: by building and running a provider query, or
 * by passing the column definitions to the CreateUserTable.rsb script. onStatementStart checks
 * permissions and chooses the path, so it must run before executeStatement; execute calls them in
 * that order. On the script path, the columns go into a temp table whose name is given to the
 * script as input. A positive AffectedTables value in the first result row then triggers a table
 * refresh. After either path, the schema cache can be reset when the connection enables it.
 */
package DalroTro;

import java.sql.Types;
import java.util.List;

class CreateTableStatement extends BaseCursorStatement {
   private ScriptEngine cachedCreateTable;
   private boolean useUserTableTemplate = false;

   @Override
   public ResultCursor execute() throws Exception {
      this.onStatementStart();
      return (ResultCursor)this.executeStatement();
   }

   @Override
   public QueryResult executeStatement() throws Exception {
      // Only the query-building branch uses this request.
      QueryRequest queryRequest = new QueryRequest(this.statement, this.parameters, null, null);
      QueryResult result;
      if (this.useUserTableTemplate) {
         result = this.createUserTable();
      } else {
         this.query = this.buildQuery(this.getProvider(), queryRequest);
         result = this.getProvider().executeQuery(this.query, this.parameters, this.flags);
      }

      // Runs after either path; a failure is logged at level 3, and the statement's result is
      // still returned.
      if (this.connection.isEnabled(ConnectionProperty.ResetSchemaCacheOnDDL, false)) {
         try {
            this.resetSchemaCache();
         } catch (Exception e) {
            this.connection
               .log(
                  3,
                  LogCategory.SCHEMA,
                  "Resetting cache in CREATE TABLE statement is failed. Error: " + ConfigReader.errorMessage(e)
               );
         }
      }

      return result;
   }

   @Override
   public void onStatementStart() throws Exception {
      super.onStatementStart();
      if (this.checkPermissions) {
         this.checkPermission(1, "CREATE");
      }

      String generateSchemaFiles = this.connection.getProperty("GenerateSchemaFiles");
      boolean ignoreGenerateSchemaFiles = this.connection.getBoolean("_ignore_generateschemafiles", false);
      // GenerateSchemaFiles must match "OnCreate" and the _ignore_generateschemafiles override
      // must be off for the script path to be used.
      this.useUserTableTemplate = ConfigReader.matches("OnCreate", generateSchemaFiles) && !ignoreGenerateSchemaFiles;
      if (this.useUserTableTemplate && this.checkPermissions) {
         this.connection.requirePermission(2048, "CREATE SCHEMA");
      }
   }

   private QueryResult createUserTable() throws Exception {
      CreateTableDefinition schema = this.statement.getCreateTable();
      ColumnList columns = schema.getColumns();
      ScriptEngine template = this.getCreateTableRsb();
      Operation rsb = template.getScript("CreateUserTable.rsb");
      // When the script is absent, nothing is created and the update count of 0 below is still
      // returned.
      if (rsb != null) {
         ResultCollector collector = new ResultCollector();
         ServiceContext scriptContext = template.createContext(null, collector);
         ConnectionSettings inputItem = scriptContext.getInputItem();
         TableName tableKey = schema.getTableName();
         // Concatenation turns the flag into the text "true" or "false".
         inputItem.set("CreateNotExist", schema.isIfNotExists() + "");
         // An empty catalog or schema in the statement falls back to the connection's current one.
         if (ConfigReader.isEmpty(tableKey.getCatalog())) {
            inputItem.set("CatalogName", this.connection.getCatalog());
         } else {
            inputItem.set("CatalogName", tableKey.getCatalog());
         }

         if (ConfigReader.isEmpty(tableKey.getSchema())) {
            inputItem.set("SchemaName", this.connection.getSchema());
         } else {
            inputItem.set("SchemaName", tableKey.getSchema());
         }

         inputItem.set("TableName", tableKey.getTable());
         // A fixed name, so each run writes to the same temp table, which the script finds through
         // UserTableTempTable.
         String tempTableName = "CreateUserTable#TEMP";
         TempTableManager tempManager = this.connection.getTempTables();
         tempManager.createTable(
            tempTableName,
            new ColumnMeta[]{
               new ColumnMeta("ColumnName", Types.VARCHAR, 255),
               new ColumnMeta("ColumnDataType", Types.VARCHAR, 64),
               new ColumnMeta("ColumnSize", Types.VARCHAR, 32),
               new ColumnMeta("ColumnScale", Types.VARCHAR, 32),
               new ColumnMeta("ColumnIsKey", Types.VARCHAR, 8),
               new ColumnMeta("ColumnIsNull", Types.VARCHAR, 8),
               new ColumnMeta("ColumnDefault", Types.VARCHAR, 255),
               new ColumnMeta("ColumnAutoIncrement", Types.VARCHAR, 8)
            }
         );

         // Adds one row per column with all values as text; a null scale becomes an empty string,
         // and key and nullable become "true" or "false".
         for(int i = 0; i < columns.size(); ++i) {
            ColumnDefinition column = (ColumnDefinition)columns.get(i);
            DataItem outputRow = new DataItem();
            outputRow.set("ColumnName", column.name);
            outputRow.set("ColumnDataType", column.dataType);
            outputRow.set("ColumnSize", column.size);
            outputRow.set("ColumnScale", column.scale == null ? "" : column.scale);
            outputRow.set("ColumnIsKey", column.key + "");
            outputRow.set("ColumnIsNull", column.nullable + "");
            outputRow.set("ColumnDefault", column.defaultValue);
            outputRow.set("ColumnAutoIncrement", column.autoIncrement);
            tempManager.insertRow(tempTableName, outputRow);
         }

         inputItem.set("UserTableTempTable", tempTableName);
         inputItem.set("location", this.connection.getLocation());
         template.run(scriptContext, rsb);
         List resultRows = collector.getResults();
         int affectedTables = 0;
         // Only the first result row is read, and 0 is passed as the fallback when AffectedTables
         // cannot be taken as an int.
         if (resultRows.size() > 0) {
            affectedTables = ConfigReader.toInt(((DataItem)resultRows.get(0)).get("AffectedTables"), 0);
         }

         if (affectedTables > 0) {
            // Uses the name parts as written in the statement, which may be empty, not the
            // fallback values handed to the script.
            this.connection.refreshTable(tableKey.getCatalog(), tableKey.getSchema(), tableKey.getTable());
         }
      }

      // Returns an update count of 0 whatever the script reports.
      return new ResultBuilder(this.connection, null).setUpdateCount(0).build();
   }

   private ScriptEngine getCreateTableRsb() throws Exception {
      // Created on first use and reused by later runs of this statement object.
      if (this.cachedCreateTable == null) {
         this.cachedCreateTable = new ScriptEngine(this.context, this.getProvider());
      }

      return this.cachedCreateTable;
   }
}
