package BelraNia;

/**
 * Receives the events a component raises: data, a category change and errors.
 */
interface EventSink {

  void onData(byte[] data, String resolverName, String resultName, String resultTypes, boolean[] flags);

  void onCategory(String category);

  void onError(DecompressException error, Object source, Object detail);
}
