package DalroTro;

/**
 * Handles file/folder path information specified by the user
 */
class FilePathTarget implements OutputTarget {
  private String baseKey;

  private String sourcePath;
  private String baseDirectory;

  private OutputTarget delegate = null;
  
  /**
   * The base key joins the file name and the extension with a dot, for example "report" and "csv"
   * give "report.csv".
   */
  public FilePathTarget(String fileOrFolderPath, String baseDirectory)
    throws ProviderException
  {
    this.sourcePath = fileOrFolderPath;
    this.baseDirectory = baseDirectory;
    this.baseKey = PathUtil.getFileName(fileOrFolderPath) +
        "." + PathUtil.getExtension(fileOrFolderPath);
  }

  /**
   * getInfo and commit dereference the delegate, so resolve must run first.
   */
  public boolean isResolved() {
    return delegate != null;
  }

  public void resolve(ExecutionContext connection) throws ProviderException {
    delegate = connection.getTarget(baseKey);
    applyPathMetadata(connection, delegate, baseDirectory, sourcePath);
  }

  @Override
  public TargetInfo getInfo() {
    return delegate.getInfo();
  }

  @Override
  public void commit(ExecutionContext connection) throws ProviderException {
    delegate.commit(connection);
  }

  /**
   * The directory is the part before the last slash, for example "/a/b/c.txt" gives "/a/b"; a
   * slash only at position 0 or none gives an empty directory.
   */
  public static void applyPathMetadata(ExecutionContext connection, OutputTarget target, String baseDirectory, String path) {
    try{
      path = ScriptUtil.normalizePath(ScriptUtil.resolvePath(connection, baseDirectory, path));
      int slashAt = path.lastIndexOf('/');
      if(slashAt > 0)
        baseDirectory = path.substring(0, slashAt);
      else
        baseDirectory = "";
    } catch (Exception e) {
      // keeps the given values when the path cannot be resolved
    }
    // When resolving fails, the given base directory is used as the directory and the path is kept
    // unchanged.
    target.getInfo().setDirectory(baseDirectory);
    target.getInfo().setPath(path);
  }
}
