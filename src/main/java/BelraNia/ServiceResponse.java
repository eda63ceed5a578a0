package BelraNia;

/**
 * The response a script run produced: the buffered body written out on flush.
 */
public class ServiceResponse
{
  public byte[] body = null;
}
