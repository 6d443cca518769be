package DalroTro;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Loads a set of credentials (the OAuth client id, secret and app id) into a settings item: each comes from its
 * connection property, else from the JSON file that the location property names (under its file alias); it is
 * stored under its settings alias. Properties and aliases pair up in the order they are given.
 */
public class CredentialStore {
  private final ServiceContext context;
  private final ConnectionSettings settings;
  private final String locationProperty;
  private final String[] properties;
  private final List<String[]> aliases = new ArrayList<>();

  public CredentialStore(ServiceContext context, ConnectionSettings settings, String name, String locationProperty,
      String... properties) {
    this.context = context;
    this.settings = settings;
    this.locationProperty = locationProperty;
    this.properties = properties;
  }

  /** The next property is read from the file as fileName and stored in the settings as settingName. */
  public CredentialStore addAliases(String fileName, String settingName) {
    aliases.add(new String[] {fileName, settingName});
    return this;
  }

  public void load() throws ProviderException {
    Object connection = context.findObject("connection");
    // With a ProviderConnection in the context, its settings are read instead of the given ones;
    // values are still stored into the given settings.
    ConnectionSettings source = connection instanceof ProviderConnection ? ((ProviderConnection) connection).getSettings() : settings;
    JsonNode file = null;
    String location = source.get(locationProperty);
    // A missing location or one that is not a regular file is skipped; only an unreadable or
    // invalid file is an error.
    if (!ConfigReader.isNullOrEmpty(location) && new File(location).isFile()) {
      try {
        file = new ObjectMapper().readTree(new File(location));
      } catch (IOException e) {
        throw Errors.create(ErrorCategory.RSB, "The credentials file {0} could not be read: {1}", location, ConfigReader.getErrorMessage(e));
      }
    }
    // Pairs run to the shorter of properties and aliases; a property with no alias is skipped.
    for (int i = 0; i < properties.length && i < aliases.size(); i++) {
      String value = source.get(properties[i]);
      // The connection property wins; the file is read only when it is empty, and only for a
      // non-null JSON value.
      if (ConfigReader.isNullOrEmpty(value) && file != null && file.hasNonNull(aliases.get(i)[0])) {
        value = file.get(aliases.get(i)[0]).asText();
      }
      // An empty result leaves the setting as it was.
      if (!ConfigReader.isNullOrEmpty(value)) settings.set(aliases.get(i)[1], value);
    }
  }
}
