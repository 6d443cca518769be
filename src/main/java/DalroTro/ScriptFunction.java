package DalroTro;

// A function of the script runtime that SQL calls by name: text arguments in, text result out.
public interface ScriptFunction {
  /**
   * The arguments come in the order the SQL call gives them.
   */
  String evaluate(String[] params) throws ProviderException;
}
