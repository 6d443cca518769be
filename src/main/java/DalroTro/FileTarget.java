package DalroTro;

import java.io.File;

// The output target that a script context makes for a file name: committing it makes its directory exist.
public class FileTarget implements OutputTarget {
  private final TargetInfo info = new TargetInfo();

  @Override
  public TargetInfo getInfo() {
    return info;
  }

  @Override
  public void commit(ExecutionContext context) throws ProviderException {
    String directory = info.getDirectory();
    // A null or empty directory, or one that exists, needs nothing. mkdirs creates missing
    // parents, and it fails only when the directory still cannot be made.
    if (directory != null && directory.length() > 0 && !new File(directory).isDirectory() && !new File(directory).mkdirs()) {
      throw new ProviderException("rsb:target", "The directory " + directory + " cannot be created.");
    }
  }
}
