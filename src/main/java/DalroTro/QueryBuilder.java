package DalroTro;

// How a dialect writes names into SQL for its target: the quote and whether every identifier is quoted
// (SqlWriter reads it; the dialect's options).
public class QueryBuilder {
  public String quote;
  public boolean quoteIdentifiers;

  public QueryBuilder(String quote) {
    this.quote = quote;
  }

  /** The name quoted (a quote inside it doubled) when identifiers are quoted or the name is not a plain word. */
  public String quote(String name) {
    if (!quoteIdentifiers && name.matches("[A-Za-z_][A-Za-z0-9_]*")) return name;
    // An opening bracket closes with "]"; any other quote closes with itself, so with '"' the name
    // a"b gives "a""b".
    String close = "[".equals(quote) ? "]" : quote;
    // With quote "[", order]x gives [order]]x]: the closing character inside is doubled.
    return quote + name.replace(close, close + close) + close;
  }
}
