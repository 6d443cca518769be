package DalroTro;

// What an operation of the script runtime sees of its caller (values, pushes, calls, queries, objects); ItemOperations implements it.
public interface ServiceContext {
  void callByName(String operationName) throws ProviderException;

  void callOperation(Operation operation) throws ProviderException;

  void callOperationWithInput(Operation operation, ConnectionSettings input) throws ProviderException;

  void callOperationWithHandler(Operation operation, ConnectionSettings input, ConnectionConfigurer configurer) throws ProviderException;

  void callWithOutputs(String operationName, ConnectionSettings input, ConnectionConfigurer configurer, ConnectionSettings output, ConnectionSettings extraOutput) throws ProviderException;

  ConnectionSettings createItem();

  ConnectionSettings[] queryByName(String operationName, ConnectionSettings input) throws ProviderException;

  ConnectionSettings[] queryByNameWithOutput(String operationName, ConnectionSettings input, ConnectionSettings output) throws ProviderException;

  ConnectionSettings[] queryOperation(Operation operation, ConnectionSettings input) throws ProviderException;

  QueryResult openQuery(Operation operation, ConnectionSettings input) throws ProviderException;

  String getValue(String name) throws ProviderException;

  String getValueAt(String name, int index) throws ProviderException;

  int getValueCount(String name) throws ProviderException;

  ConnectionSettings getValueItem();

  ConnectionSettings getInputItem();

  ConnectionSettings getTagItem();

  void push() throws ProviderException;

  void pushItem(String title, String description) throws ProviderException;

  void setTagAttribute(String name, String value) throws ProviderException;

  Object findObject(String name);

  Object getObject(String name) throws ProviderException;

  void setObject(String name, Object value) throws ProviderException;
}
