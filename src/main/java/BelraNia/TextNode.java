package BelraNia;

/**
 * Base of the parser's text holders (a keyword and the text gathered after it).
 */
public abstract class TextNode {
}
