package BelraNia;

/**
 * The kind of the handler an S3 client creates for its responses.
 */
public interface ClientHandlerFactory {
}
