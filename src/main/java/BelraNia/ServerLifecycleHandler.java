package BelraNia;

/**
 * Called in order when a server starts listening.
 */
interface ServerLifecycleHandler {
  void beforeStart() throws Exception;

  void onStart() throws Exception;

  void afterStart() throws Exception;
}
