package BelraNia;

import java.io.OutputStream;

/**
 * The context a script runs in: where its output goes, its response and its output options.
 */
public class ServiceContext
{
  public OutputStream output = null;
  public ServiceResponse response = new ServiceResponse();
  public ServiceOptions options = new ServiceOptions();
}
