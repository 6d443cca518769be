/*
 * Default TypeMapper whose value, schema and type hooks return null and whose custom-type check
 * returns false, so a subclass overrides only what it supports; it also has helpers that read
 * boolean connection settings.
 */
package DalroTro;

public abstract class BaseTypeMapper implements TypeMapper {
   protected BaseTypeMapper() {
   }

   @Override
   public Object mapValue(ProviderSession conn, ResultCursor resultSet) throws Exception {
      return null;
   }

   @Override
   public SchemaReader createSchemaReader(ProviderSession conn) throws Exception {
      return null;
   }

   @Override
   public TypeReader createTypeReader(ProviderSession session) throws Exception {
      return null;
   }

   @Override
   public boolean hasCustomTypes() throws Exception {
      return false;
   }

   /**
    * Reads the setting once and caches it in supportsNegativeScale; later calls return the cached
    * value even if the settings change.
    */
   protected boolean isNegativePrecisionSupported(SettingsProvider connSettings) {
      if(this.supportsNegativeScale == null) {
         this.supportsNegativeScale = Boolean.valueOf(this.getBooleanSetting(connSettings, ConnectionProperty.SupportsNegativePrecisionScale, false));
      }

      return this.supportsNegativeScale.booleanValue();
   }

   /**
    * Returns the setting only when it is stored as a Boolean; a missing value, or one of any other
    * type such as the string "true", yields defaultVal.
    */
   protected boolean getBooleanSetting(SettingsProvider connSettings, String settingName, boolean defaultVal) {
      Object o = connSettings.getSetting(settingName);
      return o instanceof Boolean?((Boolean)o).booleanValue():defaultVal;
   }

   private Boolean supportsNegativeScale;
}
