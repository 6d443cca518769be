/*
 * Declares row writers that each take a name plus a fixed mix of strings, counts, indexes, flag
 * arrays and number arrays. The interface adds no behavior and, by extending Marker, is usable
 * wherever a Marker is expected. Implementers decide how each row shape is stored.
 */
package DalroTro;

public interface TableWriter extends Marker {
    public void writeTableRow(String name, String value, String text, int count, int[] numbers, boolean[] flags, int[] positions, String[] texts);
    public void writeWideRow(String name, String value, String text, String detail, String extra, boolean[] flags, String []names, boolean[] options, int[] numbers, String[] values);
    public void writeIndexEntry(String name, int index, String value);
    public void writeFlags(String name, int index, boolean[] flags);
    public void writeKeyEntry(String name, int index, String value);
    public void writeLookupEntry(String name, int index, String value);
    public void writeFullRecord(String name, int index, String value, String text, String detail, String extra, String info, int count, String key, long size, String label, boolean[] flags);
    /**
     * The length is passed separately from the byte array, so it need not equal data.length.
     */
    public void writeBinaryBlock(String name, int index, byte[] data, int length, String text);
    public void writeName(String name);
    public void writeArrayRow(String name, int index, String[] values, String text, String detail, String extra, String info);
    public void writeBlobRow(String name, int index, String value, String text, String detail, String extra, String info, long size, byte[] data);
    public void writeCountRow(String name, String value, int count);
    public void writeMultiRow(String name, String value, String text, String detail, String extra, String info, int index, String key, String[] values, String label, int count);
    public void writeShortRow(String name, int index, String value, String text);
}
