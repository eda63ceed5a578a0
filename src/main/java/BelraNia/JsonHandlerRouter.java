/*
 * Routes each command node to a ResultConverter picked by its numeric code from a 127-slot table
 * filled once in the constructor. Codes 1 to 4 and 22 to 26 have their own handlers; 0, 5 to 21,
 * 27, 28 and slot 126 share one DefaultCommandHandler, and slots 29 to 125 stay null. convert
 * sends codes of 127 or more and codes with a null slot to slot 126. The fetch, time, time-zone,
 * language and field-attribute handlers receive the same TransactionState instance.
 */
package BelraNia;

final class JsonHandlerRouter implements ResultConverter {

    private final ClientSession transport;

    /**
     * One instance passed to the handlers in slots 22 to 26, so all of them work on the same
     * object.
     */
    private final TransactionState txState = new TransactionState();

    private DatabaseOpener session;

    private ConnectionLog config;

    /**
     * Indexed directly by command code; size 127 gives valid indexes 0 to 126.
     */
    private ResultConverter[] handlers = new ResultConverter[127];

    // slot used for command codes without a dedicated handler
    private static final int LAST_INDEX = 126;

    public JsonHandlerRouter(ClientSession transport, DatabaseOpener session,
                             ConnectionLog config) {
        this.transport = transport;
        this.session = session;
        this.config = config;

        // initialize the handlers
        registerHandlers();
    }

    private void registerHandlers() {
        DefaultCommandHandler defaultHandler = new DefaultCommandHandler(transport, config);

        handlers[0] = defaultHandler;
        handlers[1] = new BatchTestHandler(transport, config);

        handlers[2] = new UseDatabaseCommand(transport,
                config);

        QueryExecutor2 rh = new QueryExecutor2(transport, session,
                config);

        handlers[3] = rh;

        handlers[4] = new FieldListCommand(transport,
                session, config);

        handlers[5] = defaultHandler;
        handlers[6] = defaultHandler;
        handlers[7] = defaultHandler;
        handlers[8] = defaultHandler;
        handlers[9] = defaultHandler;
        handlers[10] = defaultHandler;
        handlers[11] = defaultHandler;
        handlers[12] = defaultHandler;
        handlers[13] = defaultHandler;
        handlers[14] = defaultHandler;
        handlers[15] = defaultHandler;
        handlers[16] = defaultHandler;
        handlers[17] = defaultHandler;
        handlers[18] = defaultHandler;
        handlers[19] = defaultHandler;
        handlers[20] = defaultHandler;
        handlers[21] = defaultHandler;

        FetchHandler fetchHandler = new FetchHandler(transport, config,
                txState);
        handlers[22] = fetchHandler;

        handlers[23] = new TimeHandler(transport, config,
                txState, session);
        handlers[24] = new TimeZoneInfoHandler(transport, config,
                txState);
        handlers[25] = new DetectLanguageHandler(transport,
                config, txState);

        FieldAttributesHandler fieldsHandler = new FieldAttributesHandler(transport,
                config, txState);
        handlers[26] = fieldsHandler;

        handlers[27] = defaultHandler;
        handlers[28] = defaultHandler;
        handlers[LAST_INDEX] = defaultHandler;
    }

    @Override
    public ParsedValue convert(XmlNode cmd) throws Exception {
        ResultConverter handler = null;
        // Example: code 200 is past the table and goes to slot 126; code 50 is inside but null, so
        // the next check also sends it to slot 126.
        if (cmd.getCode() >= handlers.length) {
            handler = handlers[LAST_INDEX];
        } else {
            handler = handlers[cmd.getCode()];
        }
        if (null == handler) {
            handler = handlers[LAST_INDEX];
        }
        return handler.convert(cmd);
    }
}
