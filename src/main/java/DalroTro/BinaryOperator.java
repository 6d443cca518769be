/*
 * Binary operators an expression can apply to two operands.
 */
package DalroTro;

public enum BinaryOperator {
  CONCAT,
  PLUS,
  MINUS,
  MULTIPLY,
  DIVIDE,
  MODULUS,
  BitwiseAND
}
