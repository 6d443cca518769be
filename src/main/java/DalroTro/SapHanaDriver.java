/*
 * Adapts the base SQL driver for SAP HANA: it names the driver, recognizes matching URLs, drops a
 * table only after finding columns for it, and turns a merging copy into drop-and-copy.
 */
package DalroTro;

public class SapHanaDriver extends SqlDriverBase {
   public SapHanaDriver(ConnectionInfo connection) {
      super(connection);
   }

   @Override
   public String getDriverName() {
      return "SAPHana";
   }

   public static boolean accepts(String url) {
      return !ConfigReader.isNullOrEmpty(url) && (ConfigReader.matches(url, "SAPHana") || ConfigReader.matches(url, "cdata.jdbc.saphana.SAPHANADriver"));
   }

   @Override
   public String getSchemaQuery(boolean schemaCache) throws Exception {
      return "";
   }

   @Override
   public void dropTable(TableName schema, boolean unbind) throws Exception {
      boolean exists = false;

      // Any failure while reading columns counts as a missing table, so no drop is attempted.
      try {
         ColumnMeta[] fields = this.getColumns(schema.getCatalog(), schema.getSchema(), schema.getTable(), null);
         if (fields != null && fields.length > 0) {
            exists = true;
         }
      } catch (Exception e) {
      }

      if (exists) {
         DropStatement drop = new DropStatement(null);
         drop.setTable(schema);
         SqlWriter writer = SqlWriter.create();
         writer.append(drop);
         StatementRequest command = new StatementRequest(SqlStatement.parse(writer.toSql()), 1);
         this.executeCommand(command, null, 0);
      }
   }

   @Override
   public TableName copyTable(TableName source, TableName dest, boolean merge, CopyOptions mergeOptions) throws Exception {
      // A merge drops the destination first and then copies with merge false, replacing rather
      // than merging rows.
      if (merge) {
         this.dropTable(dest, true);
      }

      return super.copyTable(source, dest, false, mergeOptions);
   }
}
