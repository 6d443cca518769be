/*
 * Script function returning its first argument unchanged, or an empty string when no arguments are
 * given.
 */
package DalroTro;

public class FirstArgumentFunction extends FunctionBase implements ScriptFunction {

   @Override
   public String evaluate(String[] params) throws ProviderException {
      return params != null && params.length > 0?params[0]:"";
   }
}
