package DalroTro;

// Gives the value of a setting (a Boolean, a String ...) or null when it is not set (BaseTypeMapper reads it).
public interface SettingsProvider {
  /**
   * Returns null when the named setting is not set; the type of the value depends on the setting.
   */
  Object getSetting(String name);
}
