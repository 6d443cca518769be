package DalroTro;

// The base of the script functions (SquareFunction, FirstArgumentFunction), named in SQL by the class name without "Function".
public abstract class FunctionBase implements ScriptFunction {

  public String getName() {
    // SquareFunction gives SQUARE; a class name without the suffix keeps its whole name,
    // uppercased.
    return getClass().getSimpleName().replaceFirst("Function$", "").toUpperCase();
  }
}
