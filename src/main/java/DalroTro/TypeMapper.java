package DalroTro;

// Maps values and types between the provider and a cache target (BaseTypeMapper is its base).
public interface TypeMapper {
  Object mapValue(ProviderSession conn, ResultCursor resultSet) throws Exception;

  SchemaReader createSchemaReader(ProviderSession conn) throws Exception;

  TypeReader createTypeReader(ProviderSession session) throws Exception;

  boolean hasCustomTypes() throws Exception;

  /** The java.sql.Types code of an SQL type name (case ignored), Types.OTHER when unknown. */
  static int toSqlType(String typeName) {
    return typeName == null ? java.sql.Types.OTHER : SqlParser.typeCode(typeName.trim().toUpperCase());
  }
}
