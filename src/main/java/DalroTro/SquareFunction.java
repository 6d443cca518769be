/*
 * Script function that parses its first argument as a number and returns its square as a Java
 * double string, so 3 gives 9.0; further arguments are ignored.
 */
package DalroTro;

public class SquareFunction extends FunctionBase implements ScriptFunction {

   @Override
   public String evaluate(String[] params) throws ProviderException {
      if(params.length < 1) {
         throw Errors.create("SQUARE", "You must set one parameter.", new Object[0]);
      } else {
         double[] out = new double[1];
         if(!NumberArgs.parseDouble(params[0], out)) {
            NumberArgs.invalidArgument("SQUARE", params[0]);
         }
         return "" + out[0] * out[0];
      }
   }
}
