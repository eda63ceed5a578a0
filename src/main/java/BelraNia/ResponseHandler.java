package BelraNia;

/**
 * The response handler of a Wasabi client.
 */
public class ResponseHandler implements ClientHandlerFactory {
}
