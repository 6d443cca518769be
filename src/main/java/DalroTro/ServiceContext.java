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

  // A service handler (CredentialFactory's) sees the same context under other names: its attributes are the objects,
  // its properties the call's values, its settings the input item and its result the item it pushes with refresh.
  default Object getAttribute(String name) {
    // Uses findObject, not getObject, since this method declares no ProviderException.
    return findObject(name);
  }

  default ConnectionSettings getProperties() {
    return getValueItem();
  }

  default ConnectionSettings getSettings() {
    return getInputItem();
  }

  default ConnectionSettings getResult() {
    return getTagItem();
  }

  default void refresh() throws ProviderException {
    // refresh, endRow, pushRow, complete and nextRow are all push under other names, so calling
    // two of them in a row pushes twice.
    push();
  }

  // The report handler (ReportDownloader) sees the context as a result set: its current row is the tag item, which
  // endRow pushes; its params are the call's values; newRow makes an item and fetchRows runs an operation for items.
  default ConnectionSettings newRow() {
    return createItem();
  }

  default ConnectionSettings getParams() {
    return getValueItem();
  }

  default String getParam(String name) throws ProviderException {
    // getParam, getInput, getParameter and getString all read the same value as getValue.
    return getValue(name);
  }

  default ConnectionSettings[] fetchRows(Operation operation, ConnectionSettings input) throws ProviderException {
    // a handler that procedures are dispatched to (MarketplaceReportRequest) runs by its dispatchRequest
    if (operation instanceof RequestConfigurable) return queryOperation(((RequestConfigurable) operation)::dispatchRequest, input);
    return queryOperation(operation, input);
  }

  default ConnectionSettings getCurrentRow() {
    return getTagItem();
  }

  default void setField(String name, String value) throws ProviderException {
    setTagAttribute(name, value);
  }

  default void endRow() throws ProviderException {
    push();
  }

  // A procedure's handler (AbstractApiCall) reads the call's values as its inputs and builds each result row in the
  // output item (the tag item), pushed with pushRow.
  default String getInput(String name) throws ProviderException {
    return getValue(name);
  }

  default int getInputCount(String name) throws ProviderException {
    return getValueCount(name);
  }

  default String getInputAt(String name, int index) throws ProviderException {
    return getValueAt(name, index);
  }

  default ConnectionSettings getOutput() {
    return getTagItem();
  }

  default void setOutput(String name, String value) throws ProviderException {
    setTagAttribute(name, value);
  }

  default void pushRow() throws ProviderException {
    push();
  }

  // The feed handler (FeedSubmitter) reads the call's values as one row and runs requests with a settings item of its
  // own (copied into an item of this context): request gives the pushed items, requestEach hands each to a configurer.
  default ConnectionSettings getInputRow() {
    return getValueItem();
  }

  default ConnectionSettings[] request(Operation operation, ConnectionSettings settings) throws ProviderException {
    // The settings are put into an item made by createItem, so the operation gets an item of this
    // context rather than the handler's own settings object.
    return queryOperation(operation, copyToItem(settings));
  }

  default void requestEach(Operation operation, ConnectionSettings settings, ConnectionConfigurer configurer) throws ProviderException {
    callOperationWithHandler(operation, copyToItem(settings), configurer);
  }

  /** A new item of this context that holds a copy of the values. */
  private ConnectionSettings copyToItem(ConnectionSettings values) {
    ConnectionSettings item = createItem();
    ConfigReader.copySettings(values, item, true);
    return item;
  }

  // The report procedures' handler (MarketplaceReportRequest) reads the call's values as parameters, hands a procedure
  // to its handler with dispatch, and builds its result row from a copy of the values into the target (the output
  // item), which complete pushes.
  default String getParameter(String name) throws ProviderException {
    return getValue(name);
  }

  default String getString(String name) throws ProviderException {
    return getValue(name);
  }

  /** Runs the handler (its run) in a context of its own whose values are the params; its rows are pushed as this context's. */
  default void dispatch(RequestHandler handler, ConnectionSettings params) throws ProviderException {
    // handler::run serves as the Operation, and the params reach it in an item of this context.
    callOperationWithInput(handler::run, copyToItem(params));
  }

  default ConnectionSettings copy() {
    // This is a DataItem, not one from createItem, so unlike the item from copyToItem it does not
    // belong to this context.
    ConnectionSettings values = new DataItem();
    ConfigReader.copySettings(getValueItem(), values, true);
    return values;
  }

  default ConnectionSettings getTarget() {
    return getTagItem();
  }

  default void complete() throws ProviderException {
    push();
  }

  // A metadata handler (ColumnSchemaHandler) writes its rows through the context as its output: the row settings are
  // the tag item, put sets a value of the current row and nextRow pushes it.
  default ConnectionSettings getRowSettings() {
    return getTagItem();
  }

  default void put(String name, String value) throws ProviderException {
    setTagAttribute(name, value);
  }

  default void nextRow() throws ProviderException {
    push();
  }
}
