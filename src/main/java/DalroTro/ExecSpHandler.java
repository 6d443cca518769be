package DalroTro;

import java.sql.SQLFeatureNotSupportedException;

// The ExecSp table-valued function of schema-only queries: its parameter, and its run (not supported yet).
public class ExecSpHandler {

  /** The parameter's value as text. */
  public static String parseParameter(Expression parameter) throws Exception {
    // The default passed is null, unlike FunctionCall, which passes "" for a NULL argument.
    return parameter.getValue().asString(null);
  }

  public static ResultCursor execute(ProviderConnection connection, QueryRequest request, String parameter) throws Exception {
    // Always throws; the connection, request and parameter are not read.
    throw new SQLFeatureNotSupportedException("ExecSp table-valued functions are not supported yet.");
  }
}
