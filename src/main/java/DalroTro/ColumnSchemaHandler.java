/*
 * Builds column metadata rows for a table and writes them to the output. process runs configure,
 * which delegates to the base execute and reads IncludeCustomFields, and then initClient.
 * initClient lets the subclass prepare request parameters, loads columns defined by a script,
 * optionally sends a GET request with this object as the handler, and finally writes one output
 * row per collected column. Subclasses supply prepareRequestParams and can map table names to
 * scripts through getCustomProperties.
 */
package DalroTro;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public abstract class ColumnSchemaHandler extends MarketplaceRequestHandler implements ConnectionConfigurer, MetadataProvider {

   @Override
   public String getDescription() {
      return null;
   }

   @Override
   public void process(ServiceContext executionContext) throws ProviderException {
      configure(executionContext);
      initClient();
   }

   /**
    * IncludeCustomFields falls back to true when the option is absent. Method and path are set to
    * get and / here, before prepareRequestParams runs, so that method can still change them.
    */
   public void configure(ServiceContext executionContext) throws ProviderException {
      super.execute(executionContext);
      this.includeCustomFields = ConfigReader.parseBoolean(this.options.get("IncludeCustomFields"), true);
      this.httpMethod = "get";
      this.path = "/";
   }

   /**
    * Parameters must be ready before the request reads baseUrl, path and method. Metadata is
    * written only after the script columns and any request have been handled, so every collected
    * column appears.
    */
   public void initClient() throws ProviderException {
      this.prepareRequestParams();
      this.loadColumnsFromQuery();
      if(this.includeCustomFields) {
         this.request.setBaseUrl(this.baseUrl);
         this.request.setPath(this.path);
         this.request.setMethod(this.httpMethod);
         this.sendRequest(SERVICE, this.config, this, this.request);
      }

      this.writeMetadata();
   }

   public abstract void prepareRequestParams() throws ProviderException;

   /**
    * The script name is looked up under the lowercased table name in getCustomProperties, and with
    * the base empty table nothing is loaded. Only script columns whose info:type is data or input,
    * in any case, become custom ColumnInfo entries. Any failure is rethrown through
    * ExceptionConverter.
    */
   public void loadColumnsFromQuery() throws ProviderException {
      String tempTableName = (String)this.getCustomProperties().get(this.tableName.toLowerCase());
      if(!ConfigReader.isNullOrEmpty(tempTableName)) {
         try {
            ScriptLoader sl = new ScriptLoader(this.options, null);
            for(ConnectionSettings cs : sl.getColumns(sl.load(tempTableName))) {
               String columnType = cs.get("info:type");
               if(columnType != null && (columnType.equalsIgnoreCase("data") || columnType.equalsIgnoreCase("input"))) {
                  String colName = cs.get("info:name");
                  ColumnInfo cm = new ColumnInfo(colName, this.tableName, this.options.getSchema(), this.options.getCatalog());
                  cm.setCustomField(true);
                  this.populateColumn(cs, cm);
                  this.columns.add(cm);
               }
            }
         } catch (Exception e) {
            throw ExceptionConverter.convert(e);
         }

      }
   }

   /**
    * Fills col from its info: and other: settings, with defaults for empty ones: data type string,
    * column size -1 so that no size is written, booleans false and text fields empty. Several
    * info:value entries are joined by commas, so Open and Closed give Open,Closed. Every other:
    * key is also copied as a column property, and writeColumnMetadata emits it.
    */
   public ColumnInfo populateColumn(ConnectionSettings cfg, ColumnInfo col) throws ProviderException {
      col.key = ConfigReader.parseBoolean(cfg.get("info:iskey"), false);
      col.dataType = ConfigReader.defaultIfEmpty(cfg.get("info:datatype"), "string");
      col.description = ConfigReader.defaultIfEmpty(cfg.get("info:description"), "");
      col.filterable = ConfigReader.parseBoolean(cfg.get("info:filterable"), false);
      col.internalName = ConfigReader.defaultIfEmpty(cfg.get("other:internalname"), "");
      col.filterName = ConfigReader.defaultIfEmpty(cfg.get("other:filtername"), "");
      col.aggregate = ConfigReader.defaultIfEmpty(cfg.get("other:aggregate"), "");
      col.columnSize = ConfigReader.parseInt(cfg.get("info:columnsize"), -1);
      col.readOnly = ConfigReader.parseBoolean(cfg.get("info:isreadonly"), false);
      col.required = ConfigReader.parseBoolean(cfg.get("info:required"), false);
      col.otherRequired = ConfigReader.parseBoolean(cfg.get("other:isrequired"), false);
      col.references = ConfigReader.defaultIfEmpty(cfg.get("info:references"), "");
      StringBuilder sb = new StringBuilder();

      for(int vl = 0; vl < cfg.count("info:value"); ++vl) {
         if(vl > 0) {
            sb.append(",");
         }

         sb.append(cfg.getAt("info:value", vl));
      }

      if(sb.length() > 0) {
         col.setValues(sb.toString());
      }

      // kind falls back to input when info:type is empty.
      col.kind = ConfigReader.normalizeOrDefault(cfg.get("info:type"), "input");
      col.precision = ConfigReader.defaultIfEmpty(cfg.get("info:precision"), "");
      col.scale = ConfigReader.defaultIfEmpty(cfg.get("info:scale"), "");
      for(String otherSetting : cfg.getKeys("other:*")) {
         col.setProperty(otherSetting, cfg.get(otherSetting));
      }

      return col;
   }

   /**
    * The base version returns a new empty table, so loadColumnsFromQuery finds no script to load.
    */
   public Hashtable getCustomProperties() {
      return new Hashtable();
   }

   /**
    * When there are columns but the row settings are still empty, fresh attribute and child
    * containers are set first; columns are then written in list order.
    */
   public void writeMetadata() throws ProviderException {
      ConnectionSettings cols = this.output.getRowSettings();
      if(this.columns.size() > 0 && cols.isEmpty()) {
         cols.setAttributes(new HashMap());
         cols.setChildren(new Vector());
      }

      Iterator it = this.columns.iterator();

      while(it.hasNext()) {
         ColumnInfo column = (ColumnInfo)it.next();
         this.writeColumnMetadata(column);
      }

   }

   /**
    * Missing table, schema and catalog names are filled from this handler before writing, which
    * also changes the ColumnInfo itself. IsRequired is true when either required flag is set.
    * ColumnSize is written only when it is 0 or more, and IsNullable and IsStandardColumn only
    * when they are set. The extra properties follow, and nextRow closes the row.
    */
   public void writeColumnMetadata(ColumnInfo column) throws ProviderException {
      if(ConfigReader.isNullOrEmpty(column.getTableName())) {
         column.setTableName(this.tableName);
      }

      if(ConfigReader.isNullOrEmpty(column.getSchema())) {
         column.setSchema(this.options.getSchema());
      }

      if(ConfigReader.isNullOrEmpty(column.getCatalog())) {
         column.setCatalog(this.options.getCatalog());
      }

      this.output.put("TableName", column.getTableName());
      this.output.put("BaseSchemaName", column.getSchema());
      this.output.put("BaseCatalogName", column.getCatalog());
      this.output.put("IsKey", column.isKey() + "");
      this.output.put("IsReadOnly", column.isReadOnly() + "");
      if(column.isRequired()) {
         this.output.put("IsRequired", column.isRequired() + "");
      } else {
         this.output.put("IsRequired", column.isOtherRequired() + "");
      }

      this.output.put("IsHidden", column.isHidden() + "");
      this.output.put("ColumnName", column.getName());
      this.output.put("DataTypeName", column.getDataType());
      this.output.put("IsPseudoColumn", column.isPseudoColumn() + "");
      this.output.put("other:internalname", column.getInternalName());
      this.output.put("other:filterable", column.isFilterable() + "");
      this.output.put("other:filtername", column.getFilterName());
      this.output.put("other:aggregate", column.getAggregate());
      this.output.put("Description", column.getDescription());
      this.output.put("Values", column.getValues());
      this.output.put("References", column.getReferences());
      this.output.put("NumericPrecision", column.getPrecision());
      this.output.put("NumericScale", column.getScale());
      if(column.getNullable() != null) {
         this.output.put("IsNullable", ConfigReader.asString(column.getNullable()));
      }

      if(column.getStandardColumn() != null) {
         this.output.put("IsStandardColumn", ConfigReader.asString(column.getStandardColumn()));
      }

      if(column.getColumnSize() > -1) {
         this.output.put("ColumnSize", column.getColumnSize() + "");
      }

      // Properties are put after the fixed keys, so an other: key such as other:internalname is
      // put a second time with its raw setting value.
      Enumeration keys = column.getProperties().keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         this.output.put(key, (String)column.getProperties().get(key));
      }

      this.output.nextRow();
   }

   protected boolean includeCustomFields;
   /**
    * Filled by loadColumnsFromQuery and emitted in insertion order by writeMetadata; it is
    * protected, so subclasses can also add to it.
    */
   protected ArrayList<ColumnInfo> columns = new ArrayList();
}
