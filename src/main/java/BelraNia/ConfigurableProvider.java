package BelraNia;

/**
 * A provider whose connection settings are prepared from the connection (its metadata source)
 * before the first request: configure() fills the properties, then postConfigure() lets the
 * provider add its own.
 */
public interface ConfigurableProvider {

  /** Prepares the properties from the repository's connection settings. */
  void configure(JsonContext context, MetadataSource repository, ConnectionProperties properties) throws JsonException;

  /** Called at the end of configure(). */
  void postConfigure() throws JsonException;
}
