package BelraNia;

/**
 * The kind of the entries an S3 client builds for its object lists (the keys of compose parts).
 */
public interface ClientHeaderFactory {
}
