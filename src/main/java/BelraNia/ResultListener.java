package BelraNia;

/**
 * Receives a query result's status code with its text, and its status value.
 */
interface ResultListener {

    /**
     * Reports status information returned by the query result.
     *
     * @param statusCode The status code
     * @param statusText Text message depicting the status
     */
    void reportStatusMessage(int statusCode, String statusText);

    /**
     * Reports the status of the query result.
     *
     * @param status The value returned from the query
     */
    void reportStatus(int status);

}
