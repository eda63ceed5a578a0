/*
 * Base class for actions that send one HTTP request and stream the response body into a JSON or
 * XML writer. execute calls run, which builds the connection, adds the Authorization header, lets
 * the subclass prepare its parameters and query, and creates and starts the writer; sendRequest
 * then sends. Response chunks arrive through onTransfer and are fed to the writer, with any
 * failure held in the error field and raised once sending returns. Subclasses supply prepareParams
 * and buildQuery, and every connection callback except onTransfer does nothing.
 */
package BelraNia;

import java.util.Hashtable;

public abstract class AbstractRequestAction implements HttpEventListener,
RowHandler {
    public enum DataFormat {
        JSON, XML, PLAIN
    }

    /**
     * Created anew by each initRequest call; applyAuth, sendRequest and getResponseHeaders all use
     * it, so initRequest must run before them.
     */
    public HttpConnection httpRequest;
    protected JsonContext params;
    protected JsonResponseHandler jsonWriter;
    protected XmlResponseHandler xmlWriter;
    /**
     * Holds the first failure met while feeding a response chunk; once it is set, later chunks are
     * skipped and sendRequest throws it.
     */
    protected Exception error = null;
    /**
     * Receives each response chunk before its text is read out and handed to the active writer.
     */
    protected ResponseDecoder responseBuffer = new ResponseDecoder();
    protected Hashtable headers = new Hashtable();
    /**
     * Chooses the writer; with PLAIN neither writer is created, onTransfer drops the data and
     * finishRequest does nothing.
     */
    protected DataFormat format = DataFormat.JSON;

    @Override
    public void execute(JsonContext params) throws JsonException {
        // Request body, URL and repeat element all come from the inputs, and no converter is
        // passed from this path.
        run(params, params.getInput("postdata"), params.getInput("url"),
                params.getInput("repeatelementxpath"), null);
        // Sending starts only after run has built the connection and started the writer, so the
        // writer is ready for the first chunk.
        sendRequest(params.getInput("requesttype"));
    }

    public void run(JsonContext params, String postData, String url,
            String repeatElement, Object converter) throws JsonException {
        this.params = params;
        // Order matters: the connection must exist before applyAuth adds headers, and
        // prepareParams runs before parseResponse because parseResponse reaches buildQuery through
        // prepareWriter.
        this.initRequest(url, postData);
        this.applyAuth();
        this.prepareParams();
        this.parseResponse(repeatElement, converter);
    }

    public void sendRequest(String requestType) throws JsonException {
        try {
            httpRequest.send(requestType);
        } catch (JsonException err) {
            // A JsonException2 propagates unchanged; any other JsonException from sending goes to
            // failWith, which throws a new JsonException under "ExecuteRequest", so the lines
            // below are skipped.
            if (err instanceof JsonException2) {
                throw err;
            }
            this.failWith(err);
        }

        // an error stored while streaming the response is raised here
        if (this.error != null) {
            throw new JsonException("ExecuteRequest", JsonUtil.getMessage(
                    this.error));
        }
        // Reached only when neither sending nor streaming failed; lets the writer complete its
        // output.
        this.finishRequest();
    }

    public void initRequest(String url, String postData)
            throws JsonException {
        this.httpRequest = new HttpConnection(this.params.getSettings());
        this.httpRequest.setUrl(url);
        this.httpRequest.setPostDataUrl(postData);
        // The 10000 ms timeout applies only when neither test-file input is set; otherwise the
        // connection keeps its own timeout.
        if (JsonUtil.isNullOrEmpty(this.params
                .getInput("__genhttptestfile"))
                && JsonUtil.isNullOrEmpty(this.params.getInput("__httptestfile"))) {
            this.httpRequest.setTimeout(10000L);
        }
        // Registers this object so the connection's transfer events reach onTransfer.
        this.httpRequest.setListener(this);
    }

    public void finishRequest() throws JsonException {
        if (this.format == DataFormat.JSON) {
            this.jsonWriter.finish();
        } else if (this.format == DataFormat.XML) {
            this.xmlWriter.finish();
        }
    }

    public abstract void prepareParams() throws JsonException;

    public abstract void buildQuery() throws JsonException;

    public void prepareWriter(Object converter) throws JsonException {
        this.buildQuery();
        Hashtable aggregateXpathMap = new Hashtable();
        int i = 0;
        // Builds path-to-name pairs from the parallel aggregatepath and aggregatename inputs,
        // counted by aggregatename; two names give entries for indexes 0 and 1, and a repeated
        // path keeps the later name.
        while (i < this.params.getInputCount("aggregatename")) {
            aggregateXpathMap.put(this.params
                    .getInputAt("aggregatepath", i), this.params.getInputAt(
                            "aggregatename", i));
            ++i;
        }
        if (this.format == DataFormat.JSON) {
            this.jsonWriter = new JsonResponseHandler(this.params);
            this.jsonWriter.setRepeatEnabled(true);
            this.jsonWriter.setIncludeRoot(false);
            // The converter must be a JsonConverter here and an XmlConverter in the XML branch, or
            // the cast throws ClassCastException.
            if (converter != null) {
                this.jsonWriter.setConverter((JsonConverter) converter);
            }
            if (!JsonUtil.isNullOrEmpty(this.params.getInput("subRepeatElement"))) {
                this.jsonWriter.setSubRepeatElement(this.params.getInput("subRepeatElement"));
            }
            this.jsonWriter.setAggregates(aggregateXpathMap);
        } else if (this.format == DataFormat.XML) {
            this.xmlWriter = new XmlResponseHandler(this.params);
            this.xmlWriter.setRepeatEnabled(true);
            this.xmlWriter.setIncludeRoot(false);
            if (converter != null) {
                this.xmlWriter.setConverter((XmlConverter) converter);
            }
            if (!JsonUtil.isNullOrEmpty(this.params.getInput("subRepeatElement"))) {
                this.xmlWriter.setSubRepeatElement(this.params.getInput("subRepeatElement"));
            }
            this.xmlWriter.setAggregates(aggregateXpathMap);
        }
    }

    public void parseResponse(String repeatElement, Object converter)
            throws JsonException {
        // The writer is built and started before any data is sent, so onTransfer always has a
        // writer to feed for JSON and XML.
        this.prepareWriter(converter);
        if (this.format == DataFormat.JSON) {
            this.jsonWriter.start(this.headers, repeatElement, true);
        } else if (this.format == DataFormat.XML) {
            this.xmlWriter.start(this.headers, repeatElement, true);
        }
    }

    /**
     * Always throws, keeping only the message text of the given exception, so callers never
     * continue past it.
     */
    public void failWith(Exception error) throws JsonException {
        throw new JsonException("ExecuteRequest", JsonUtil
                .getMessage(error));
    }

    public void applyAuth() throws JsonException {
        String accessToken = this.params.getInput("token");
        String username = this.params.getInput("user");
        String password = this.params.getInput("password");
        // Basic credentials take precedence: a non-null user or password selects them even when a
        // token is set; only with both absent does a non-empty token give a Bearer header, and
        // with none of the three the call fails with code "500".
        if (username != null || password != null) {
            this.httpRequest.addHeader("Authorization", "Basic "
                    + JsonUtil.base64EncodeText(username + ":" + password));
        } else if (JsonUtil.isNullOrEmpty(accessToken) == false) {
            this.httpRequest.addHeader("Authorization", "Bearer " + accessToken);
        } else {
            throw new JsonException("500",
                            "You must provide the OAuth access token. Refer to the help documentation to obtain the access token.");
        }
    }

    public Hashtable getResponseHeaders() {
        // Delegates to the current connection, so it needs initRequest to have run.
        return this.httpRequest.getResponseHeaders();
    }

    @Override
    public String getInfo() {
        return "";
    }

    /**
     * This and the other connection callbacks below do nothing; only onTransfer reacts to the
     * connection.
     */
    @Override
    public void onConnected(int statusCode, String description) {
    }

    @Override
    public void onStatus(String version, int statusCode, String description) {
    }

    @Override
    public void onDisconnected(int statusCode, String description) {
    }

    @Override
    public void onEndTransfer(int direction) {
    }

    @Override
    public void onError(int errorCode, String description) {
    }

    @Override
    public void onHeader(String name, String value) {
    }

    @Override
    public void onLog(int level, String message, String type) {
    }

    @Override
    public void onRedirect(String location, boolean[] accept) {
    }

    @Override
    public void onSetCookie(String name, String value, String expires,
            String domain, String path, boolean secure) {
    }

    @Override
    public void onServerAuthentication(byte[] cert, String subject,
            String issuer, String status, boolean[] accept) {
    }

    @Override
    public void onSslStatus(String message) {
    }

    @Override
    public void onStartTransfer(int direction) {
    }

    @Override
    public void onConnectionStatus(String event, int statusCode, String description) {
    }

    @Override
    public void onTransfer(int contentLength, long messageLength, int chunkSize,
            byte[] data) {
        // Data is handled only when the first argument equals 1 and no earlier chunk has failed.
        if (contentLength == 1 && this.error == null) {
            try {
                this.responseBuffer.write(data);
                if (this.format == DataFormat.JSON) {
                    this.jsonWriter.feed(this.responseBuffer
                            .readText());
                } else if (this.format == DataFormat.XML) {
                    this.xmlWriter.feed(this.responseBuffer
                            .readText());
                }
            } catch (Exception e) {
                // The failure is kept rather than thrown from the callback; sendRequest raises it
                // after send returns.
                this.error = e;
            }
        }
    }
}
