/*
 * Callback contract with one method per record shape: headers, labels, detailed records, lists,
 * counts, blobs, bulk records, byte spans and name/value pairs. Most methods carry an integer code
 * that tags the record, and arrays carry per-field values, flags or sizes. The interface fixes no
 * order in which these calls arrive.
 */
package DalroTro;

public interface BatchRecordListener extends Marker {
   void onRecordHeader(String id, String type, String source, String target, String label, int index, String value, String[] values, String description, int flags);

   void onLabel(int code, String label);

   void onDetailedRecord(int code, String id, String type, String source, String target, String label, int index, String value, long size, String description, boolean[] flags);

   void onList(int code, String[] values, String source, String target, String label, String description);

   void onCount(String name, int count);

   void onBlob(int code, String id, String type, String source, String target, String label, long size, byte[] data);

   void onBulkRecord(String id, String type, String source, String target, boolean[] enabled, String[] names, boolean[] flags, int[] sizes, String[] values);

   void onBytes(int code, byte[] data, int length, String label);

   void onPair(int code, String name, String value);
}
