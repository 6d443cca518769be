package DalroTro;

// How SqlDriverBase.copyTable copies a table's rows; no option is defined yet, so callers pass null.
public class CopyOptions {
}
