/*
 * Mutable record for one tar archive entry: header fields such as type, mode, owner, sizes, times,
 * link and name prefix, plus content held either as a byte array or as a stream. The constructor
 * sets defaults including mode 644; setMode checks three octal digits and encodes them into an
 * 8-byte mode field. clone rebuilds an entry through the setters, and openDataStream prefers
 * in-memory data over the content stream.
 */
package DalroTro;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class TarEntry extends BaseEntry {
    private boolean valid;
    private boolean pax;
    private boolean directory;
    private boolean sparse;
    private int entryType;
    private int depth;
    private int format;
    private String permissions;
    private String userName;
    private String groupName;
    private String namePrefix;
    private String linkName;
    private String version;
    private byte[] modeBytes;
    private long modTime;
    private long fileLength;
    private long size;
    private long declaredSize;
    private byte[] extendedHeader;
    private InputStream contentStream;
    private OutputStream outputStream;
    private byte[] data;
    private InputStream dataStream;
    private byte[] uid;

    public TarEntry()

    {
        valid = true;
        directory = false;
        sparse = false;
        entryType = 0;
        // -1 marks depth, declaredSize and fileLength as not set.
        depth = -1;
        format = 0;
        permissions = "";
        userName = "";
        groupName = "";
        namePrefix = "";
        linkName = "";
        version = "";
        size = 0L;
        declaredSize = -1L;
        modTime = 0L;
        fileLength = -1L;
        modeBytes = null;
        extendedHeader = null;
        contentStream = null;
        // Data starts as an empty array rather than null, so openDataStream falls back to the
        // content stream until data is set.
        data = EMPTY_BYTES;
        dataStream = null;
        pax = false;
        uid = EMPTY_BYTES;
        outputStream = null;
        // Every new entry starts with the mode bytes "0100644" followed by a NUL.
        setMode("644");
    }


    public boolean isValid() {
        return valid;
    }


    public boolean isPax() {
        return pax;
    }


    public boolean isDirectory() {
        return directory;
    }


    public int getEntryType() {
        return entryType;
    }


    public String getPermissions() {
        return permissions;
    }


    public long getSize() {
        return size;
    }


    public String getUserName() {
        return userName;
    }

    public long getDeclaredSize() {
        return declaredSize;
    }

    public int getDepth() {
        return depth;
    }


    public long getModTime() {
        return modTime;
    }


    public String getGroupName() {
        return groupName;
    }


    public long getEffectiveSize() {
        if (declaredSize != -1L) {
            return fileLength;
        } else if ((new File(groupName)).exists()) {
            return (new File(groupName)).length();
        } else {
            return -1L;
        }
    }


    public int getFormat() {
        return format;
    }


    public String getNamePrefix() {
        return namePrefix;
    }


    public InputStream getContentStream() {
        return contentStream;
    }


    public String getLinkName() {
        return linkName;
    }


    public boolean isSparse() {
        return sparse;
    }

    public String getModeDigits() {
        // Reads the three bytes at offset 4, where encodeModeInto places the permission digits.
        return ByteUtils.bytesToString(modeBytes, 4, 3);
    }

    public byte[] getModeBytes() {
        return modeBytes;
    }


    public byte[] getExtendedHeader() {
        return extendedHeader;
    }


    public String getVersion() {
        return version;
    }


    public byte[] getData() {
        return data;
    }


    public byte[] getUid() {
        return uid;
    }


    public String getUidOctal() {
        return ByteUtils.numberToString(ByteUtils.parseDigits(8, uid));
    }


    public void setValid(boolean b) {
        valid = b;
    }


    public void setPax(boolean b) {
        pax = b;
    }


    public void setDirectory(boolean b) {
        directory = b;
    }


    public void setEntryType(int i) {
        entryType = i;
    }


    public void setPermissions(String s) {
        permissions = s;
    }


    public void setSize(long l) {
        size = l;
    }


    public void setUserName(String s) {
        userName = s;
    }


    public void setDeclaredSize(long l) {
        declaredSize = l;
    }


    public void setDepth(int i) {
        depth = i;
    }


    public void setModTime(long l) {
        modTime = l;
    }


    public void setGroupName(String s) {
        groupName = s;
    }


    public void setFileLength(long l) {
        fileLength = l;
    }


    public void setFormat(int i) {
        // Format 1 clears the directory flag and formats 2 and 3 set it; any other value leaves it
        // as it was.
        format = i;

        if (format == 1) {
            directory = false;
        }

        if (format == 2) {
            directory = true;
        }

        if (format == 3) {
            directory = true;
        }
    }


    public void setNamePrefix(String s) {
        namePrefix = s;
    }


    public void setContentStream(InputStream is) {
        contentStream = is;
    }


    public void setLinkName(String s) {
        // Null becomes an empty string, so linkName is never null.
        if (s == null) {
            linkName = "";
        } else {
            linkName = s;
        }
    }


    public void setSparse(boolean b) {
        sparse = b;
    }


    public void setModeBytes(byte[] by) {
        modeBytes = by;
    }

    public void setMode(String s) {
        // Accepts exactly three characters, each from '0' to '7' (codes 48 to 55): "755" passes,
        // while "75" and "758" throw CryptoException with code 129.
        byte[] digits = ByteUtils.stringToBytes(s);

        if (digits.length != 3) {
            throw new CryptoException(129, "Invalid tar permissions format. Must be three digits from 0 to 7.");
        }

        for (int i = 0; i < 3; i++) {
            if (digits[i] < 48 || digits[i] > 55) {
                throw new CryptoException(129, "Invalid tar permissions format. Must be three digits from 0 to 7.");
            }
        }

        modeBytes = encodeMode(digits);
    }


    public void setExtendedHeader(byte[] by) {
        extendedHeader = by;
    }


    public void setVersion(String s) {
        version = s;
    }


    public void setData(byte[] by) {
        data = by;
    }


    public void setUid(byte[] by) {
        // A null uid is ignored and the previous value kept.
        if (by != null) {
            uid = by;
        }
    }


    @Override
    public Object clone()
            throws CloneNotSupportedException

    {
        // setDirectory runs after setFormat so the source's directory flag wins over the one
        // setFormat derives. depth, namePrefix, sparse, modTime, extendedHeader, dataStream and
        // outputStream keep the new entry's defaults; data and uid are the same arrays as the
        // source's.
        TarEntry entry = new TarEntry();
        entry.setEntryType(entryType);
        entry.setPermissions(permissions);
        entry.setSize(size);
        entry.setUserName(userName);
        entry.setDeclaredSize(declaredSize);
        entry.setGroupName(groupName);
        entry.setFileLength(fileLength);
        entry.setContentStream(contentStream);
        entry.setModeBytes(ByteUtils.copy(modeBytes));
        entry.setVersion(version);
        entry.setFormat(format);
        entry.setLinkName(linkName);
        entry.setDirectory(directory);
        entry.setData(data);
        entry.setValid(valid);
        entry.setPax(pax);
        entry.setUid(uid);
        return entry;
    }


    public static byte[] encodeMode(byte[] digits) {
        // Fresh 8-byte buffer filled by encodeModeInto.
        byte[] mode = new byte[8];
        encodeModeInto(digits, mode);
        return mode;
    }


    /**
     * mode must hold at least 8 bytes and digits at least 3. The result is "0100" followed by the three
     * digits and a NUL, for example "644" gives "0100644\0".
     */
    public static void encodeModeInto(byte[] digits, byte[] mode) {
        mode[0] = 48;
        mode[1] = 49;
        mode[2] = 48;
        mode[3] = 48;
        mode[4] = digits[0];
        mode[5] = digits[1];
        mode[6] = digits[2];
        mode[7] = 0;
    }


    InputStream openDataStream() {
        // Non-empty data wins; one ByteArrayInputStream is made on the first call and returned
        // again later, so repeated calls continue from where the last read stopped rather than
        // restarting.
        if (data != null && data.length > 0) {
            if (dataStream == null) {
                dataStream = new ByteArrayInputStream(data);
            }

            return dataStream;
        } else {
            return getContentStream();
        }
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }
}
