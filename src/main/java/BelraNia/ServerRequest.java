package BelraNia;

import java.util.Hashtable;

/**
 * A request to run one script of the data source for a query, outside its pages (closing the
 * server-side result sets of a query, sys_resultset_close.rsd): the script, its inputs and the kind
 * of call.
 */
public class ServerRequest {
  final RowQuery query;
  final ServiceContext context;
  final int mode;
  final String resource;
  final java.util.Locale locale;
  final CallType callType;
  final Hashtable params;

  public ServerRequest(RowQuery query, ServiceContext context, int mode, String resource, java.util.Locale locale,
      CallType callType, Hashtable params) {
    this.query = query;
    this.context = context;
    this.mode = mode;
    this.resource = resource;
    this.locale = locale;
    this.callType = callType;
    this.params = params;
  }
}
