package DalroTro;

import java.sql.SQLException;

// A column named in an expression or as a select item, with the table name or alias that qualifies it
// (null when none); the code also calls the select item NamedColumn.
public class ColumnReference extends NamedExpression {
  private final String qualifier;

  public ColumnReference(String qualifier, String name) {
    this(qualifier, name, null);
  }

  /** A select item: the column with its alias (null when none). */
  public ColumnReference(String qualifier, String name, String alias) {
    super(null, name, name, null, false, alias);
    this.qualifier = qualifier;
  }

  public String getQualifier() {
    return qualifier;
  }

  @Override
  public DataValue evaluate(EvaluationContext context) throws SQLException {
    return context.getValue(qualifier, getName());
  }

  @Override
  public int getSqlType(EvaluationContext context) throws SQLException {
    return context.findColumn(qualifier, getName()).getDataType();
  }

  @Override
  public Object clone() {
    // The copy keeps qualifier and alias, so a cloned select item keeps the label ColumnResolver
    // gives it.
    return new ColumnReference(qualifier, getName(), getAlias());
  }

  @Override
  public String toString() {
    // The alias is not shown: qualifier t and name price give "t.price".
    return qualifier == null ? getName() : qualifier + "." + getName();
  }
}
