package BelraNia;

/**
 * A token of a TDS response stream; each kind of token carries its own type byte.
 */
public class ResultBase {
  private final byte tokenType;

  protected ResultBase(byte tokenType) {
    this.tokenType = tokenType;
  }
}
