package DalroTro;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// The files a script context reads and writes (ConfigReader.getFileSystem): the local disk, relative paths
// taken from the working directory.
public class LocalFileSystem {

  /** Opens the file for reading (mode "r"); with createFolders its missing parent folders are made. */
  public InputStream openRead(String path, String mode, boolean createFolders) throws IOException {
    File file = this.prepare(path, createFolders);
    // The mode is not checked here; every mode reads the same way.
    return new FileInputStream(file);
  }

  /** Opens the file for writing: mode "fw" replaces it, "fw+" appends; with createFolders its missing parent folders are made. */
  public OutputStream openWrite(String path, String mode, boolean createFolders) throws IOException {
    File file = this.prepare(path, createFolders);
    // Only the exact mode "fw+" appends; any other mode, "fw" included, truncates the file.
    return new FileOutputStream(file, "fw+".equals(mode));
  }

  private File prepare(String path, boolean createFolders) throws IOException {
    File file = new File(ConfigReader.getFullPath(path));
    File parent = file.getParentFile();
    // A path with no parent folder, or one whose folder exists, skips this; a failed mkdirs is an
    // error.
    if (createFolders && parent != null && !parent.isDirectory() && !parent.mkdirs()) {
      throw new IOException("The folder " + parent + " cannot be created.");
    }
    return file;
  }
}
