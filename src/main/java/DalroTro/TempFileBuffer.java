/*
 * Byte buffer that serves as both archive source and sink. It holds its bytes in memory or, when a
 * directory is given, in a temp file created there on first access. Writes append and update the
 * byte count and the checksum. Reads continue from position and start at the beginning while
 * position is 0, so data is written first and then read back. The stream wrappers delegate to this
 * object, and reset discards the stored bytes.
 */
package DalroTro;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class TempFileBuffer implements ArchiveSource, ArchiveSink {
    /**
     * A non-empty tempPath is used as the directory for the temp file; otherwise memory is used
     * and getAccessFile returns null.
     */
    public TempFileBuffer(String tempPath) {
        if (tempPath != null && tempPath.length() > 0) {
            this.targetFile = new File(tempPath);
            this.useTempFile = true;
            return;
        }
        this.memBuffer = new GrowableByteArray();
        this.useTempFile = false;
    }

    /**
     * The temp file is created lazily, so none exists until the first read or write.
     */
    public RandomAccessFile getAccessFile() {
        if (this.useTempFile && this.tempAccessFile == null) {
            this.tempAccessFile = createTempFile(this.targetFile);
        }
        return this.tempAccessFile;
    }

    /**
     * File.createTempFile makes a uniquely named file in the given directory; an IOException is
     * rethrown as CryptoException.
     */
    private RandomAccessFile createTempFile(File file) throws CryptoException {
        RandomAccessFile tempAccessFile = null;
        try {
            this.tempFile = File.createTempFile("sevenzTemp", "tmpfile", file);
            tempAccessFile = new RandomAccessFile(this.tempFile, "rw");
        } catch (IOException e) {
            throw new CryptoException(e);
        }
        return tempAccessFile;
    }

    /**
     * Returns the number of bytes copied, which is fewer than length near the end, or -1 when
     * nothing remains. In file mode, while position is still 0, the file pointer is moved to the
     * start because writing leaves it at the end. Later reads continue from the shared file
     * pointer. Example: with 10 bytes in memory, position 8 and length 5, it copies 2 bytes and
     * position becomes 10.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws CryptoException {
        long bytesRead = -1;
        if (this.useTempFile) {
            try {
                if (this.position <= 0) {
                    this.getAccessFile().seek(0);
                }

                bytesRead = this.getAccessFile().read(buffer, offset, length);
            } catch (IOException e) {
                throw new CryptoException(e);
            }
        } else {
            long remain = this.memBuffer.length() - this.position;
            if (remain > 0) {
                bytesRead = Math.min(remain, length);
                if (bytesRead > 0) {
                    byte[] temp = this.memBuffer.copyRange((int) this.position, (int) (this.position + bytesRead));
                    for (int i = 0; i < bytesRead; i++) {
                        buffer[offset + i] = temp[i];
                    }
                }
            }
        }
        if (bytesRead > 0) {
            this.position += bytesRead;
        }
        return (int) bytesRead;
    }

    /**
     * Any exception from the memory append is reported as CryptoException code 153 with a message
     * suggesting TempPath. The byte counter and the checksum cover every byte written.
     */
    @Override
    public void write(byte[] data, int start, int len) {
        if (this.useTempFile) {
            try {
                this.getAccessFile().write(data, start, len);
            } catch (IOException e) {
                throw new CryptoException(e);
            }
        } else {
            try {
                this.memBuffer.appendRange(data, start, start + len);
            } catch (Exception e) {
                throw new CryptoException(153, "Out of memory, please set TempPath config.");
            }

        }
        this.writtenSize += len;
        this.checksum.updateBytes(data, start, len);
    }

    /**
     * Returns the next byte as 0 to 255, so -1 only ever means the end of the data; position
     * advances only when a byte is read.
     */
    int readByte() throws CryptoException {
        int value = -1;
        if (this.useTempFile) {
            try {
                if (this.position <= 0) {
                    this.getAccessFile().seek(0);
                }
                value = this.getAccessFile().read();
            } catch (IOException e) {
                throw new CryptoException(e);
            }
        } else {
            if (this.position >= 0 && this.position < this.memBuffer.length()) {
                int tempValue = this.memBuffer.byteAt((int) this.position);
                value = tempValue & 255;
            }
        }
        if (value > -1) {
            this.position += 1;
        }
        return value;
    }

    void writeByte(int b) throws CryptoException {
        if (this.useTempFile) {
            try {
                this.getAccessFile().write(b);
            } catch (IOException e) {
                throw new CryptoException(e);
            }
        } else {
            this.memBuffer.appendByte((byte) b);
        }
        this.writtenSize += 1;
        this.checksum.updateByte(b);
    }

    @Override
    public long getWrittenSize() {
        return this.writtenSize;
    }

    /**
     * Closes and deletes the temp file and empties memory so the buffer can be refilled.
     * writtenSize, the checksum and any fixed size are left unchanged.
     */
    public void reset() throws CryptoException {
        if (this.tempAccessFile != null) {
            try {
                this.tempAccessFile.close();
                this.tempAccessFile = null;
                this.tempFile.delete();
                this.tempFile = null;
            } catch (IOException e) {
                throw new CryptoException(e);
            }
        }
        if (this.memBuffer != null) {
            this.memBuffer.clear();
        }
        this.position = 0;
    }

    /**
     * A positive size set through setSize overrides the written byte count; 0 or a negative value
     * falls back to writtenSize.
     */
    @Override
    public long getSize() {
        if (this.fixedSize > 0) {
            return this.fixedSize;
        }
        return this.writtenSize;
    }

    @Override
    public void setSize(long fixedSize) {
        this.fixedSize = fixedSize;
    }

    /**
     * Only valid in memory mode; in temp-file mode it throws.
     */
    public byte[] getBuffer() throws CryptoException {
        if (this.useTempFile) {
            throw new CryptoException("Not to support get buffer when it uses temp file.");
        }

        return this.memBuffer.toByteArray();
    }

    /** The CRC-32 of every byte written. */
    public long getChecksum() {
        return this.checksum.getValue();
    }

    /**
     * Each stream is created once and reused, so all callers share the same wrapper.
     */
    @Override
    public InputStream getInputStream() {
        if (this.inputStream == null) {
            this.inputStream = new BufferInputStream(this);
        }
        return this.inputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        if (this.outputStream == null) {
            this.outputStream = new BufferOutputStream(this);
        }
        return this.outputStream;
    }

    private RunningChecksum checksum = new RunningChecksum();
    private long writtenSize = 0;
    private long fixedSize;
    /**
     * Read cursor in bytes; writes do not move it.
     */
    private long position = 0;
    private GrowableByteArray memBuffer = null;
    private RandomAccessFile tempAccessFile = null;
    private File tempFile = null;
    private File targetFile = null;
    private boolean useTempFile = false;
    private BufferInputStream inputStream = null;
    private BufferOutputStream outputStream = null;
}
