/*
 * Describes one attachment: its bytes, content type with any charset parameter, file path and file
 * name. Setting the content type also extracts its charset, and setting the path also derives the
 * file name, so the three-argument constructor's explicit name overrides the one taken from the
 * path.
 */
package DalroTro;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class MimeAttachment extends BaseEntry {
  private byte[] content;
  private String contentType;
  private String filePath;
  private String fileName;
  private String contentDescription;
  private String charset;
  private InputStream inputStream;
  private OutputStream outputStream;

  public MimeAttachment() {
    this.content = MimeAttachment.DEFAULT_CONTENT;
    this.contentType = "application/edi-x12";
    this.filePath = "";
    this.fileName = "rfc1767.edi";
    this.contentDescription = "";
    this.charset = null;
    this.inputStream = null;
    this.outputStream = null;
  }

  public MimeAttachment(String filePath, String contentType) {
    this.content = MimeAttachment.DEFAULT_CONTENT;
    this.contentType = "application/edi-x12";
    this.filePath = "";
    this.fileName = "rfc1767.edi";
    this.contentDescription = "";
    this.charset = null;
    this.inputStream = null;
    this.outputStream = null;
    // filePath must not be null here, since new File(null) throws NullPointerException.
    this.setFilePath(filePath);
    this.setContentType(contentType);
  }

  public MimeAttachment(String filePath, String contentType, String fileName) {
    this(filePath, contentType);
    this.setFileName(fileName);
  }

  public byte[] getContent() {
    return this.content;
  }

  public void setContent(byte[] value) {
    // Null is replaced by DEFAULT_CONTENT.
    this.content = value == null ? MimeAttachment.DEFAULT_CONTENT : value;
  }

  public String getContentType() {
    return this.contentType;
  }

  /**
   * Each charset parameter found overwrites the one before, so the last wins; a type with none
   * leaves the previous charset in place.
   */
  public void setContentType(String value) {
    this.contentType = value;
    Vector params = HeaderParam.parseList(value);

    for(int i = 0; i < params.size(); ++i) {
      HeaderParam p = (HeaderParam)params.elementAt(i);
      if (p.nameIs("charset")) {
        this.charset = p.getValue();
      }
    }

  }

  public String getFilePath() {
    return this.filePath;
  }

  public void setFilePath(String value) {
    this.filePath = value;
    File f = new File(value);
    this.setFileName(f.getName());
  }

  public InputStream getInputStream() {
    return this.inputStream;
  }

  public String getFileName() {
    return this.fileName;
  }

  public void setFileName(String value) {
    // Null or empty names are ignored. Quotes are stripped from both ends, so a quoted
    // "report.edi" becomes report.edi, and a name made only of quotes leaves an empty file name.
    if (value != null && !value.equals("")) {
      int startIndex = 0;
      int endIndex = value.length();

      // strip surrounding quotes
      while(startIndex < value.length() && value.charAt(startIndex) == '"') {
        ++startIndex;
      }

      while(endIndex > startIndex && value.charAt(endIndex - 1) == '"') {
        --endIndex;
      }

      this.fileName = value.substring(startIndex, endIndex);
    }
  }

  @Override
  public String getCharset() {
    return this.charset;
  }
}
