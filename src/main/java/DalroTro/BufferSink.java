/*
 * Interface for a conditional append of text into a StringBuffer, and a write of text with bytes.
 */
package DalroTro;

interface BufferSink {
    boolean tryAppend(StringBuffer buf, String text);

    void write(String text, byte[] bytes);
}
