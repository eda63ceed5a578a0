package BelraNia;

/**
 * What a call to the data source is for: table metadata, table data, script info, the disconnect
 * call, or closing a server-side result set. Authorization (CancelableDriver) and the script driver
 * treat the kinds differently.
 */
public enum CallType {
  CALL_TABLE_META,
  CALL_TABLE_DATA,
  CALL_INFO,
  CALL_DISCONNECT,
  CALL_RESULTSET_CLOSE
}
