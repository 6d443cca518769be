/*
 * Adapts the shared SQL dialect to Databricks. It quotes identifiers, drops TEMP or TEMPORARY
 * persistence from CREATE TABLE, and rewrites ADD in ADD COLUMN alterations as ADD COLUMN (...).
 * It also lists the server's data types. While defaults load, it decides whether the newer API is
 * in use, from the HTTP path or from the version returned by SELECT VERSION(). That decision adds
 * TIMESTAMP_NTZ to the type list. Column DDL is built from a copy with type and size alteration
 * switched off.
 */
package DalroTro;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class DatabricksDialect
    extends BaseDialect
{
    /**
     * Set in loadDefaults and read by getTypeInfo to decide whether TIMESTAMP_NTZ is listed.
     */
    private boolean modernApi = false;

    public DatabricksDialect(ConnectionBase conn)
    {
        super(conn);
    }

    // Configuration
    /////////////////////////////////////////////////////////////////////////

    @Override
    protected void loadDefaults(boolean keepProps) throws Exception
    {
        super.loadDefaults(keepProps);

        // Detection must come first because getTypeInfo reads modernApi; swapping these lines
        // would build the list without TIMESTAMP_NTZ. Detection may itself query the server
        // version.
        modernApi = detectModernApi();
        super.typeInfo = getTypeInfo();
    }

    @Override
    public QueryBuilder getQueryBuilder()
    {
        // Reuses the base builder but turns identifier quoting on each time it is requested.
        queryBuilder = super.getQueryBuilder();
        queryBuilder.quoteIdentifiers = true;
        return queryBuilder;
    }

    @Override
    public String toSql(BaseStatement ctx) throws Exception
    {
        // CREATE TABLE is translated here, not by the base dialect. TEMP or TEMPORARY persistence,
        // compared without case, is cleared first, so the table is created as a regular one.
        if (ctx instanceof CreateTableNode)
        {
            CreateTableNode createTable = (CreateTableNode) ctx;

            String mode = createTable.getPersistence();
            if (ConfigReader.equalsIgnoreCase(mode, "TEMP") || ConfigReader.equalsIgnoreCase(mode, "TEMPORARY"))
                createTable.setPersistence("");

            SqlStatement stmt = new SqlStatement(ctx);
            // When a listener is set, it sees the statement before translation.
            if (listener != null) {
                listener.onStatement(stmt);
            }
            // final generating SQL go through writer
            SqlWriter writer = new SqlWriter(options);
            writer.setFlags(ctx.getFlags());
            SqlTranslator t = SqlTranslator.create(writer);
            t.setOptions(options);

            return t.translate(ctx);
        }
        if (ctx instanceof AlterStatement)
        {
            AlterStatement alter = (AlterStatement) ctx;

            AlterAction action = alter.getAction();
            // The base SQL is cut at the first " ADD ". For ALTER TABLE t ADD c INT, n is 13, so
            // sql.substring(0, 18) is "ALTER TABLE t ADD ", and the result is ALTER TABLE t ADD
            // COLUMN (c INT).
            if((action.getType() == AlterType.ADD_COLUMN))
            {
                String sql = super.toSql(alter);
                String upper = sql.toUpperCase();
                // The match is found in upper case but cut from the original text, so identifiers
                // keep their case. If " ADD " is not found past the start, the base dialect
                // generates the SQL again below.
                if (upper.indexOf(" ADD ") > 0)
                {
                    int n = upper.indexOf(" ADD ");
                    return sql.substring(0, n + 5) + "COLUMN (" +
                        sql.substring(n + 5) + ")";
                }
            }
        }

        return super.toSql(ctx);
    }

    /**
     * True when the HTTP path names endpoints or warehouses. Otherwise it is true only for a
     * fetched version of 3.4 or later: 3.4 and 4.0 pass, 3.3 fails. An unknown version gives
     * false.
     */
    private boolean detectModernApi() throws Exception
    {
        String httpPath = getConnectionProperties().get("httppath");
        if (!ConfigReader.isNullOrEmpty(httpPath))
        {
            if (httpPath.contains("endpoints") ||
                httpPath.contains("warehouses"))
            {
                return true;
            }
        }
        ServerVersion ver = getServerVersion();
        // server version 3.4 or later
        if (ver != null && (ver.major > 3 || (ver.major == 3 && ver.minor >= 4)))
        {
            return true;
        }
        return false;
    }

    /**
     * True for any non-empty URL that contains databricks in any case.
     */
    public static boolean isDatabricksUrl(String url)
    {
        return !ConfigReader.isNullOrEmpty(url) &&
            (ConfigReader.containsIgnoreCase(url, "databricks") ||
            ConfigReader.containsIgnoreCase(url, "cdata.jdbc.databricks.DatabricksDriver"));
    }

    /**
     * Built fresh on each call in a fixed order. The TIMESTAMP_NTZ entry relies on modernApi
     * having been set beforehand.
     */
    @Override
    protected Vector getTypeInfo() throws SQLException
    {
        Vector types = new Vector();
        TypeInfo ti;

        // VARCHAR
        ti = new TypeInfo();
        ti.typeName = "VARCHAR";
        ti.sqlType = Types.VARCHAR;
        ti.precision = Integer.MAX_VALUE;
        ti.createPattern = "VARCHAR";
        ti.createParams = "length";
        ti.localTypeName = "VARCHAR";
        ti.nullable = false;
        ti.caseSensitive = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // STRING
        ti = new TypeInfo();
        // STRING is reported with CHAR as its SQL type and created as CHAR, while its data type
        // stays VARCHAR.
        ti.typeName = "STRING";
        ti.dataType = Types.VARCHAR;
        ti.sqlType = Types.CHAR;
        ti.precision = Integer.MAX_VALUE;
        ti.createPattern = "CHAR";
        ti.createParams = "length";
        ti.localTypeName = "CHAR";
        ti.nullable = false;
        ti.caseSensitive = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // BOOLEAN
        ti = new TypeInfo();
        ti.typeName = "BIT";
        ti.sqlType = Types.BOOLEAN;
        ti.precision = 1;
        ti.createPattern = "BIT";
        ti.createParams = null;
        ti.localTypeName = "BIT";
        ti.nullable = true;
        ti.caseSensitive = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // BINARY
        ti = new TypeInfo();
        ti.typeName = "BINARY";
        ti.sqlType = Types.BINARY;
        ti.precision = Integer.MAX_VALUE;
        ti.createPattern = "BINARY";
        ti.createParams = null;
        ti.localTypeName = "BINARY";
        ti.nullable = true;
        ti.caseSensitive = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // VARBINARY
        ti = new TypeInfo();
        // VARBINARY shares the BINARY type name and create pattern; only its SQL type and local
        // name differ.
        ti.typeName = "BINARY";
        ti.sqlType = Types.VARBINARY;
        ti.precision = Integer.MAX_VALUE;
        ti.createPattern = "BINARY";
        ti.createParams = null;
        ti.localTypeName = "VARBINARY";
        ti.nullable = true;
        ti.caseSensitive = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // BIGINT
        ti = new TypeInfo();
        ti.typeName = "BIGINT";
        ti.sqlType = Types.BIGINT;
        ti.precision = 19;
        ti.createPattern = "BIGINT";
        ti.createParams = null;
        ti.localTypeName = "BIGINT";
        ti.nullable = true;
        ti.caseSensitive = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // INT
        ti = new TypeInfo();
        ti.typeName = "INTEGER";
        ti.sqlType = Types.INTEGER;
        ti.precision = 10;
        ti.createPattern = "INTEGER";
        ti.createParams = null;
        ti.localTypeName = "INTEGER";
        ti.nullable = true;
        ti.caseSensitive = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // SMALLINT
        ti = new TypeInfo();
        ti.typeName = "SMALLINT";
        ti.sqlType = Types.SMALLINT;
        ti.precision = 5;
        ti.createPattern = "SMALLINT";
        ti.createParams = null;
        ti.localTypeName = "SMALLINT";
        ti.nullable = true;
        ti.caseSensitive = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // FLOAT
        ti = new TypeInfo();
        ti.typeName = "FLOAT";
        ti.sqlType = Types.FLOAT;
        ti.precision = 24;
        ti.createPattern = "FLOAT";
        ti.createParams = null;
        ti.localTypeName = "FLOAT";
        ti.nullable = true;
        ti.caseSensitive = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // DOUBLE
        ti = new TypeInfo();
        ti.typeName = "DOUBLE";
        ti.sqlType = Types.DOUBLE;
        ti.precision = 53;
        ti.createPattern = "DOUBLE";
        ti.createParams = null;
        ti.localTypeName = "DOUBLE";
        ti.nullable = true;
        ti.caseSensitive = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // DECIMAL
        ti = new TypeInfo();
        ti.typeName = "DECIMAL";
        ti.sqlType = Types.DECIMAL;
        ti.precision = 38;
        // The two placeholders take precision and scale in the order createParams lists them.
        // Defaults are 38 and 0, with precision capped at 38.
        ti.createPattern = "DECIMAL({0},{1})";
        ti.createParams = "precision, scale";
        ti.localTypeName = "DECIMAL";
        ti.nullable = true;
        ti.caseSensitive = false;
        ti.defaultPrecision = "38";
        ti.defaultScale = "0";
        ti.maxPrecision = "38";
        ti.minScale = "0";
        types.add(ti);

        // DATE
        ti = new TypeInfo();
        ti.typeName = "DATE";
        ti.sqlType = Types.DATE;
        ti.precision = 3;
        ti.createPattern = "DATE";
        ti.createParams = null;
        ti.localTypeName = "DATE";
        ti.nullable = true;
        ti.caseSensitive = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // TIME
        ti = new TypeInfo();
        ti.typeName = "TIME";
        ti.sqlType = Types.TIME;
        ti.precision = 5;
        ti.createPattern = "TIME";
        ti.createParams = null;
        ti.localTypeName = "TIME";
        ti.nullable = true;
        ti.caseSensitive = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // TIMESTAMP_TZ
        ti = new TypeInfo();
        // The TIMESTAMP name carries a non-standard SQL type code with TIMESTAMP as its data type,
        // and is known locally as TIMESTAMP_TZ.
        ti.typeName = "TIMESTAMP";
        ti.sqlType = 132184;
        ti.dataType = Types.TIMESTAMP;
        ti.precision = 8;
        ti.createPattern = "TIMESTAMP";
        ti.createParams = null;
        ti.localTypeName = "TIMESTAMP_TZ";
        ti.nullable = true;
        ti.caseSensitive = true;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        // TIMESTAMP_NTZ
        if (modernApi)
        {
            // Only with the newer API does Types.TIMESTAMP get an entry of its own, which is
            // created as TIMESTAMP_NTZ.
            ti = new TypeInfo();
            ti.typeName = "TIMESTAMP_NTZ";
            ti.sqlType = Types.TIMESTAMP;
            ti.dataType = Types.TIMESTAMP;
            ti.precision = 8;
            ti.createPattern = "TIMESTAMP_NTZ";
            ti.createParams = null;
            ti.localTypeName = "TIMESTAMP";
            ti.nullable = true;
            ti.caseSensitive = true;
            ti.defaultPrecision = null;
            ti.defaultScale = null;
            types.add(ti);
        }

        // UUID
        ti = new TypeInfo();
        // UUID likewise uses a non-standard SQL type code.
        ti.typeName = "UUID";
        ti.sqlType = 66647;
        ti.precision = 16;
        ti.createPattern = "UUID";
        ti.createParams = null;
        ti.localTypeName = "UUID";
        ti.nullable = false;
        ti.caseSensitive = false;
        ti.defaultPrecision = null;
        ti.defaultScale = null;
        types.add(ti);

        return types;
    }

    @Override
    public ServerVersion getServerVersion() throws Exception
    {
        // A successful lookup is kept. A null result is not cached, so the query runs again on the
        // next call.
        if (serverVersion == null)
        {
            serverVersion = fetchServerVersion();
        }
        return serverVersion;
    }

    /**
     * Parses major and minor from the first five characters of the first value. "13.3.0" gives
     * "13.3." and ServerVersion(13, 3), and "3.4.2" gives (3, 4). Returns null when there are no
     * rows or on any failure, such as a value shorter than five characters.
     */
    private ServerVersion fetchServerVersion() throws ProviderException
    {
        StatementHandle stmtHandle = null;
        ResultCursor cursor = null;
        try
        {
            SqlStatement stmt = SqlStatement.parse("SELECT VERSION();");
            StatementRequest req = new StatementRequest(stmt, 1);
            stmtHandle = executeStatement(req);
            cursor = fetchResult(stmtHandle, null, 0);
            if (cursor.hasRows())
            {
                String fullVer = (String)cursor.getValue(0);
                log(5, "Current server version: {0}", new Object[] { fullVer });
                // part: 3.4.2
                String verPart = fullVer.substring(0, 5);
                String[] parts = ConfigReader.split(verPart, '.');
                return new ServerVersion(ConfigReader.parseInt(parts[0]),
                    ConfigReader.parseInt(parts[1]));
            }
        }
        catch (Exception e)
        {
            // Failures are logged rather than thrown, so callers see a null version.
            log(2, "Getting Databricks version is failed. error: {0}",
                new Object[] { ConfigReader.toText(e) });
        }
        finally
        {
            // The cursor is closed before the statement handle, and errors on close are ignored so
            // the earlier outcome stands.
            if (cursor != null)
            {
                try { cursor.close(); } catch (Exception ie) { /* ignore */}
            }
            if (stmtHandle != null)
            {
                try { stmtHandle.close(); } catch (Exception ie) { /* ignore */}
            }
        }
        return null;
    }
    
    @Override
    public ColumnDdl buildColumnDdl(ResultCursor cursor, DefinitionContext ctx,
        ColumnDefinition column) throws Exception
    {
        // Works on a copy so the caller's column keeps its flags and type mode.
        ColumnDefinition c = column.copy();
        if (c.isMutable(1))
        {
            // Bits are cleared one at a time. Flags 0x31 become 0x11 once 0x20 is removed, then
            // 0x01 once 0x10 is removed, and each removal is logged.
            if (c.hasFlag(32))
            {
                c.flags = c.flags & ~0x20;
                log(2, LogCategory.SCHEMA.localize(getLocale()),
                    "The column data type alteration is disabled.", new Object[]{});
            }
            if (c.hasFlag(16))
            {
                c.flags = c.flags & ~0x10;
                log(2, LogCategory.SCHEMA.localize(getLocale()),
                    "The column size alteration is disabled.", new Object[]{});
            }
        }
        if (column.typeMode == 0 &&
            column.enumValues != null &&
            column.enumValues.length > 0)
        {
            // The copy passed on below writes the enumerated column as text; the caller's column is left as it is.
            c.typeMode = 1;
        }
        return super.buildColumnDdl(cursor, ctx, c);
    }    
}
