package DalroTro;

import java.io.File;
import java.sql.Types;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

// The built-in CreateUserTable.rsb script: writes the schema file (Name.rsd, read by SchemaReader) of a table that CREATE TABLE defines into the Location folder, and pushes AffectedTables.
class CreateUserTableScript implements Operation {
  private final ProviderConnection connection;

  CreateUserTableScript(ProviderConnection connection) {
    this.connection = connection;
  }

  /**
   * Input: TableName, CreateNotExist, location, and UserTableTempTable, whose rows give the columns.
   * A name that the schema has already (any case: a file in Location, a built-in entry, a report or local view, a
   * procedure) is an error, or with CreateNotExist is left as it is (0 tables).
   */
  @Override
  public void execute(ServiceContext context) throws ProviderException {
    ConnectionSettings input = context.getInputItem();
    String table = input.get("TableName");
    // Checked before any path is built; the error names the table.
    if (ConfigReader.isNullOrEmpty(input.get("location"))) {
      throw new ProviderException("rsb:schema", "Set Location to the folder that the schema file of '" + table + "' is written to.");
    }
    File file = new File(input.get("location"), table + SchemaReader.EXTENSION);
    SchemaManager schema = connection.getSchemaProvider();
    // a report type's name is the report view's, listed or not; a file of the name in Location counts in any case
    String[] files = file.getAbsoluteFile().getParentFile().list((folder, name) -> name.equalsIgnoreCase(file.getName()));
    // && binds tighter than ||: any one of the four checks makes the name taken.
    boolean exists = files != null && files.length > 0 || ReportView.type(table) != null || schema.getTable(table) != null || schema.getProcedure(table) != null;
    int affected = 0;
    if (!exists) {
      // Each row of the temp table named by UserTableTempTable is one column.
      write(file, table, connection.getTempTables().getRows(input.get("UserTableTempTable")));
      affected = 1;
    } else if (!"true".equalsIgnoreCase(input.get("CreateNotExist"))) {
      throw new ProviderException("rsb:schema", "The table or view '" + table + "' exists already.");
    }
    // 1 when the file was written, 0 when the name existed.
    context.getTagItem().set("AffectedTables", String.valueOf(affected));
    context.push();
  }

  private static void write(File file, String table, java.util.List<DataItem> columns) throws ProviderException {
    try {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = document.createElement("table");
      root.setAttribute("name", table);
      document.appendChild(root);
      for (DataItem row : columns) {
        Element column = document.createElement("column");
        column.setAttribute("name", row.get("ColumnName"));
        // ColumnDataType is upper-cased before SqlParser maps it to a Types code.
        column.setAttribute("type", typeName(SqlParser.typeCode(row.get("ColumnDataType").toUpperCase())));
        set(column, "columnsize", row.get("ColumnSize"));
        set(column, "scale", row.get("ColumnScale"));
        // Only non-default flags are written: key when true, nullable when false.
        if ("true".equals(row.get("ColumnIsKey"))) column.setAttribute("key", "true");
        if ("false".equals(row.get("ColumnIsNull"))) column.setAttribute("nullable", "false");
        set(column, "other:default", row.get("ColumnDefault"));
        root.appendChild(column);
      }
      // Missing folders of the path are created first.
      if (file.getParentFile() != null) file.getParentFile().mkdirs();
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.transform(new DOMSource(document), new StreamResult(file));
    } catch (Exception e) {
      // Parser, transform and I/O failures all become one error naming the file.
      throw new ProviderException("rsb:schema", "The schema file " + file + " cannot be written: " + e.getMessage(), e);
    }
  }

  private static void set(Element column, String name, String value) {
    if (!ConfigReader.isNullOrEmpty(value)) column.setAttribute(name, value);
  }

  /** The schema file's type name of a java.sql.Types code (SchemaReader.typeOf reads it back). */
  private static String typeName(int type) {
    // Codes not listed, such as CHAR, FLOAT or NUMERIC, are written as "string".
    switch (type) {
      case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return "int";
      case Types.BIGINT: return "long";
      case Types.DECIMAL: return "decimal";
      case Types.DOUBLE: case Types.REAL: return "double";
      case Types.BOOLEAN: return "bool";
      case Types.DATE: return "date";
      case Types.TIME: return "time";
      case Types.TIMESTAMP: return "datetime";
      case Types.VARBINARY: return "binary";
      default: return "string";
    }
  }
}
