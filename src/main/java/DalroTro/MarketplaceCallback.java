/*
 * Declares callbacks that a producer invokes as it walks its data: records, named start and end
 * pairs, element starts and ends with namespace names, entries, attributes, values, text,
 * messages, errors and completion.
 */
package DalroTro;

public interface MarketplaceCallback {
   void onRecord(int index, String name, int type, String value, String label, String format, String description, int length);

   void onStart(String name, String type, int index, String value);

   void onEnd(String name, String type, int index, String value);

   void onError(int code, String message);

   void onComplete();

   void onMessage(String message);

   void onValue(String name, String value);

   void onAttribute(String element, String name, String value);

   void onElementStart(String namespace, String localName, String qualifiedName, String value);

   void onElementEnd(String namespace, String localName, String qualifiedName);

   void onEntry(String namespace, String localName, String qualifiedName, String value);

   void onText(String namespace, String localName, String text);
}
