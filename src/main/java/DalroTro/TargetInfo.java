package DalroTro;

// The description of an output target: the directory and the path of the file it stands for.
public class TargetInfo {
  private String directory = "";
  private String path = "";

  public String getDirectory() {
    return directory;
  }

  public void setDirectory(String directory) {
    this.directory = directory;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }
}
