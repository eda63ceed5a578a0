/*
 * Holds five text fields of a request, each in its own PayloadBuilder, plus retry and timeout
 * counts. Setters write into the builders, getters read their text back, and clone duplicates the
 * builders.
 */
package BelraNia;

public class RequestParams implements Cloneable {
    private PayloadBuilder keyBuffer = new PayloadBuilder();
    private PayloadBuilder valueBuffer = new PayloadBuilder();
    private PayloadBuilder queryBuffer = new PayloadBuilder();
    private PayloadBuilder bodyBuffer = new PayloadBuilder();
    private PayloadBuilder contentTypeBuffer = new PayloadBuilder();
    /**
     * Both default to 0 and are stored without range checks.
     */
    private int retries = 0;
    private int timeout = 0;

    public String getKey() {
        return keyBuffer.getText();
    }

    public String getValue() {
        return valueBuffer.getText();
    }

    public String getQuery() {
        return queryBuffer.getText();
    }

    public String getBody() {
        return bodyBuffer.getText();
    }

    public String getContentType() {
        return contentTypeBuffer.getText();
    }

    public int getRetries() {
        return retries;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setKey(String value) {
        keyBuffer.set(value);
    }

    public void setValue(String value) {
        valueBuffer.set(value);
    }

    public void setQuery(String value) {
        queryBuffer.set(value);
    }

    public void setBody(String value) {
        bodyBuffer.set(value);
    }

    public void setContentType(String value) {
        contentTypeBuffer.set(value);
    }

    public void setRetries(int value) {
        retries = value;
    }

    public void setTimeout(int value) {
        timeout = value;
    }

	@Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only field references. Each builder is therefore replaced with the
        // result of its copy method, so the clone and the original do not hold the same builder
        // instances.
        RequestParams copy = (RequestParams) super.clone();
        copy.keyBuffer = keyBuffer.copy();
        copy.valueBuffer = valueBuffer.copy();
        copy.queryBuffer = queryBuffer.copy();
        copy.bodyBuffer = bodyBuffer.copy();
        copy.contentTypeBuffer = contentTypeBuffer.copy();
        return copy;
    }

}
