package BelraNia;

/**
 * Base of spans; each kind of span passes its own kind tag.
 */
abstract class Span {

  public final byte kind;

  protected Span(byte kind) {
    this.kind = kind;
  }
}
