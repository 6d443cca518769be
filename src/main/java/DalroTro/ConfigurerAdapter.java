package DalroTro;

// Hands a copy of each item a called operation pushes to the caller's ConnectionConfigurer (without one, to nobody).
public class ConfigurerAdapter implements PushCallback {
  private final ConnectionConfigurer configurer;

  public ConfigurerAdapter(ConnectionConfigurer configurer) {
    this.configurer = configurer;
  }

  @Override
  public void onPush(ExecutionContext context, Item item) throws ProviderException {
    // Without a configurer the push is dropped silently and no exception reaches the operation.
    if (configurer != null) {
      // Each push gets a new ItemWrapper around its own converted item, so the configurer may keep
      // what it receives.
      configurer.configure(new ItemWrapper(Item.convert(item, false)));
    }
  }
}
