/*
 * Adapts an ExecutionContext to the ServiceContext interface, so code holding a ServiceContext can
 * call operations, run queries, read values and push items. The constructor wraps the context's
 * tag, value and input items in ItemWrapper objects and marks the tag and input wrappers as
 * outputs; the value wrapper is not marked. Calls and queries unwrap ItemWrapper arguments and
 * hand the raw Item objects to the context, which does the real work. The tag wrapper is shared
 * state: setTagAttribute and pushItem fill it, and every push hands it to the callback and then
 * clears it.
 */
package DalroTro;

import java.util.Vector;

public class ItemOperations implements ServiceContext {
   /**
    * Receives each pushed tag item; when it is null, push throws instead of pushing.
    */
   private PushCallback callback = null;
   private ExecutionContext context = null;
   private ItemWrapper valueItem = null;
   private ItemWrapper inputItem = null;
   /**
    * Gathers attributes between pushes; push empties it in its finally block.
    */
   private ItemWrapper tagItem = null;

   /**
    * Items the context lacks leave their wrapper null, so the matching getter returns null and
    * methods that read that wrapper will fail.
    */
   public ItemOperations(ExecutionContext context) {
      this.context = context;
      Item item = context.getTagItem();
      if (item != null) {
         this.tagItem = new ItemWrapper(item);
         // The output flag is what callWithInputs checks before it accepts a wrapper as an output
         // target.
         this.tagItem.setOutput(true);
      }

      item = context.getValueItem();
      if (item != null) {
         this.valueItem = new ItemWrapper(item);
      }

      item = context.getInputItem();
      if (item != null) {
         this.inputItem = new ItemWrapper(item);
         this.inputItem.setOutput(true);
      }

      this.callback = context.getCallback();
   }

   /**
    * Takes the wrappers as given and marks the tag and input wrappers as outputs, as the other
    * constructor does; the value wrapper keeps whatever flag it already has.
    */
   public ItemOperations(ExecutionContext context, ItemWrapper valueItem, ItemWrapper tagItem, ItemWrapper inputItem, PushCallback callback) {
      this.context = context;
      this.tagItem = tagItem;
      this.tagItem.setOutput(true);
      this.valueItem = valueItem;
      this.inputItem = inputItem;
      this.inputItem.setOutput(true);
      this.callback = callback;
   }

   @Override
   public void callByName(String operationName) throws ProviderException {
      if (operationName == null) {
         throw new ProviderException("rsb:call", "The operation must be specified.");
      } else {
         this.context.call(operationName, null, null, null, null);
      }
   }

   @Override
   public void callOperation(Operation operation) throws ProviderException {
      if (operation == null) {
         throw new ProviderException("rsb:call", "The operation must be specified.");
      } else {
         this.context.callOperation(operation, null, null, null, null);
      }
   }

   @Override
   public void callOperationWithInput(Operation operation, ConnectionSettings input) throws ProviderException {
      callWithInput(null, operation, input);
   }

   /**
    * When both a file name and an operation are given, the file name wins and the operation is
    * ignored. A null filter is replaced by a wrapper around an empty Item, so the callee always
    * gets an input item.
    */
   public void callWithInput(String filename, Operation operation, ConnectionSettings filter) throws ProviderException {
      if (filename == null && operation == null) {
         throw new ProviderException("rsb:call", "The operation must be specified.");
      } else {
         if (filter == null) {
            filter = new ItemWrapper(new Item());
         }

         // Only an ItemWrapper can expose its underlying Item, so any other ConnectionSettings
         // implementation is rejected with a ProviderException.
         if (filter instanceof ItemWrapper) {
            ItemWrapper wrapper = (ItemWrapper)filter;
            if (filename != null) {
               this.context.call(filename, wrapper.getItem(), null, null, null);
            } else {
               this.context.callOperation(operation, wrapper.getItem(), null, null, null);
            }

         } else {
            throw new ProviderException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
         }
      }
   }

   @Override
   public void callOperationWithHandler(Operation operation, ConnectionSettings input, ConnectionConfigurer configurer) throws ProviderException {
      callWithHandler(null, operation, input, configurer);
   }

   /**
    * Like callWithInput, but the configurer is wrapped in a ConfigurerAdapter and passed to the
    * context along with the input.
    */
   public void callWithHandler(String operationName, Operation operation, ConnectionSettings input, ConnectionConfigurer configurer) throws ProviderException {
      if (operationName == null && operation == null) {
         throw new ProviderException("rsb:call", "The operation must be specified.");
      } else {
         if (input == null) {
            input = new ItemWrapper(new Item());
         }

         if (input instanceof ItemWrapper) {
            ItemWrapper wrapper = (ItemWrapper)input;
            // The adapter is built even when the configurer is null; a null configurer is handed
            // to the adapter unchanged.
            ConfigurerAdapter adapter = new ConfigurerAdapter(configurer);
            if (operationName != null) {
               this.context.call(operationName, wrapper.getItem(), adapter, null, null);
            } else {
               this.context.callOperation(operation, wrapper.getItem(), adapter, null, null);
            }

         } else {
            throw new ProviderException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
         }
      }
   }

   @Override
   public void callWithOutputs(String operationName, ConnectionSettings input, ConnectionConfigurer configurer, ConnectionSettings output, ConnectionSettings extraOutput) throws ProviderException {
      callWithInputs(operationName, null, input, configurer, output, extraOutput);
   }

   /**
    * Runs a named operation with an input, a configurer and two output items. Each output must
    * carry the output flag. Passing getValueItem() as an output is rejected, because that wrapper
    * is never marked as an output, while anything from createItem or getTagItem passes the check.
    */
   public void callWithInputs(String operationName, Operation operation, ConnectionSettings input, ConnectionConfigurer configurer, ConnectionSettings output, ConnectionSettings extraOutput) throws ProviderException {
      // The name is required here even though an Operation parameter exists.
      if (operationName == null) {
         throw new ProviderException("rsb:call", "The operation must be specified.");
      } else {
         if (input == null) {
            input = new ItemWrapper(new Item());
         }

         // Missing outputs are replaced by fresh, output-flagged items, so the check below passes
         // and whatever the operation writes there is discarded.
         if (output == null) {
            output = new ItemWrapper(new Item());
            ((ItemWrapper)output).setOutput(true);
         }

         if (extraOutput == null) {
            extraOutput = new ItemWrapper(new Item());
            ((ItemWrapper)extraOutput).setOutput(true);
         }

         if (input instanceof ItemWrapper) {
            ItemWrapper inputWrapper = (ItemWrapper)input;
            if (output instanceof ItemWrapper) {
               ItemWrapper outputWrapper = (ItemWrapper)output;
               if (extraOutput instanceof ItemWrapper) {
                  ItemWrapper extraWrapper = (ItemWrapper)extraOutput;
                  if (!outputWrapper.isOutput()) {
                     throw new ProviderException("rsb:call", "Input item cannot be used as an output item for another operation.");
                  } else if (!extraWrapper.isOutput()) {
                     throw new ProviderException("rsb:call", "Input item cannot be used as an output item for another operation.");
                  } else {
                     ConfigurerAdapter adapter = new ConfigurerAdapter(configurer);
                     if (operationName != null) {
                        this.context.call(operationName, inputWrapper.getItem(), adapter, outputWrapper.getItem(), extraWrapper.getItem());
                     } else {
                        this.context.callOperation(operation, inputWrapper.getItem(), adapter, outputWrapper.getItem(), extraWrapper.getItem());
                     }

                  }
               } else {
                  throw new ProviderException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
               }
            } else {
               throw new ProviderException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
            }
         } else {
            throw new ProviderException("rsb:call", "The input item used with the call is not a valid RSSBus item.");
         }
      }
   }

   public void removeTagAttribute(String name) throws ProviderException {
      // Removes attributes; push passes "*" to clear the tag after each
      // push.
      this.tagItem.removeAttribute(name);
   }

   /**
    * Marked as an output, so the new item can receive results from callWithInputs.
    */
   @Override
   public ConnectionSettings createItem() {
      Item item = new Item();
      ItemWrapper wrapper = new ItemWrapper(item);
      wrapper.setOutput(true);
      return wrapper;
   }

   public ExecutionContext getContext() {
      return this.context;
   }

   @Override
   public ConnectionSettings[] queryByName(String operationName, ConnectionSettings input) throws ProviderException {
      // The operation is resolved against the path on top of the context's path stack; peek reads
      // it without removing it.
      OperationQuery request = new OperationQuery(this.context, (String)this.context.pathStack.peek(), operationName);
      return this.queryItems(request, input, null);
   }

   @Override
   public ConnectionSettings[] queryByNameWithOutput(String operationName, ConnectionSettings input, ConnectionSettings output) throws ProviderException {
      OperationQuery request = new OperationQuery(this.context, (String)this.context.pathStack.peek(), operationName);
      return this.queryItems(request, input, output);
   }

   /**
    * Reads from the value item, which is the context's value item wrapped in the constructor.
    */
   @Override
   public String getValue(String name) throws ProviderException {
      return this.valueItem.getAttribute(name);
   }

   @Override
   public String getValueAt(String name, int index) throws ProviderException {
      return this.valueItem.getAttributeAt(name, index);
   }

   @Override
   public int getValueCount(String name) throws ProviderException {
      return this.valueItem.getAttributeCount(name);
   }

   @Override
   public ConnectionSettings getValueItem() {
      return this.valueItem;
   }

   @Override
   public ConnectionSettings getInputItem() {
      return this.inputItem;
   }

   @Override
   public ConnectionSettings getTagItem() {
      return this.tagItem;
   }

   /**
    * Hands the tag item's Item to the callback and then clears the tag, so attributes never carry
    * over from one push to the next.
    */
   @Override
   public void push() throws ProviderException {
      if (this.callback == null) {
         throw new ProviderException("rsb:push", "Callback can't be null.");
      } else {
         try {
            Item item = this.tagItem.getItem();
            // With flattenItems set, the callback receives the Item produced by Item.convert(item,
            // true) in place of the tag's own Item.
            if (this.context.options.flattenItems) {
               item = Item.convert(item, true);
            }

            this.callback.onPush(this.context, item);
         } finally {
            this.removeTagAttribute("*");
         }

      }
   }

   /**
    * Sets rss:title and rss:description on the tag item and pushes it; the push then clears both,
    * together with any other attributes set earlier.
    */
   @Override
   public void pushItem(String title, String description) throws ProviderException {
      this.tagItem.setAttribute("rss:title", title);
      this.tagItem.setAttribute("rss:description", description);
      this.push();
   }

   @Override
   public void setTagAttribute(String name, String value) throws ProviderException {
      this.tagItem.setAttribute(name, value);
   }

   @Override
   public Object findObject(String name) {
      return this.context.findObject(name);
   }

   @Override
   public Object getObject(String name) throws ProviderException {
      return this.context.getObject(name);
   }

   @Override
   public void setObject(String name, Object value) throws ProviderException {
      this.context.setObject(name, value);
   }

   @Override
   public ConnectionSettings[] queryOperation(Operation operation, ConnectionSettings input) throws ProviderException {
      OperationQuery request = new OperationQuery(this.context, (String)this.context.pathStack.peek(), operation);
      return this.queryItems(request, input, null);
   }

   /**
    * Unwraps the optional input and output and adds the context's own input item as a fourth
    * argument. Each result comes back wrapped in a new ItemWrapper without the output flag, so
    * results cannot serve as outputs for callWithInputs.
    */
   private ConnectionSettings[] queryItems(OperationQuery request, ConnectionSettings input, ConnectionSettings output) throws ProviderException {
      Item inputData = null;
      if (input != null) {
         // The cast assumes every caller passes an ItemWrapper; any other type makes it throw
         // ClassCastException.
         inputData = ((ItemWrapper)input).getItem();
      }

      Item outputData = null;
      if (output != null) {
         outputData = ((ItemWrapper)output).getItem();
      }

      Item contextData = null;
      if (this.inputItem != null) {
         contextData = this.inputItem.getItem();
      }

      Vector results = this.context.query(request, inputData, outputData, contextData);
      ConnectionSettings[] items = new ConnectionSettings[results.size()];

      // The result array has the same length and order as the Vector returned by the context; an
      // empty Vector gives an empty array.
      for(int index = 0; index < results.size(); ++index) {
         items[index] = new ItemWrapper((Item)results.get(index));
      }

      return items;
   }

   @Override
   public QueryResult openQuery(Operation operation, ConnectionSettings input) throws ProviderException {
      return new QueryReader(this, operation, input);
   }
}
