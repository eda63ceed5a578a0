package BelraNia;

/**
 * Receives the MX records of a DNS reply and errors of the query.
 */
interface MxListener {
    void onMxRecord(int requestId, String domain, String mailServer, int preference, int ttl, int statusCode, String statusDesc, boolean removeOldRecords);

    void onError(int statusCode, String statusDesc);
}
