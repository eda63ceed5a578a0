/*
 * Contract for the settings object used by the JSON provider: string values stored and read by
 * key, connection details such as user, server and database, HTTP options such as headers, proxy,
 * auth scheme and timeout, and query settings such as filter, sort order, page size and maximum
 * rows. Methods declared with JsonException can fail, so callers must handle it; among setters
 * this holds for setValueChecked, setDelimiter, setCursorType and setBatchSizeText, while their
 * plain counterparts declare no exception.
 */
package BelraNia;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

interface JsonSettings {
    void setPayloadHandler(HttpEventListener payloadHandler);

    /**
     * Three ways to store a key: setValue and putValue declare no exception, while setValueChecked
     * can reject a value with JsonException.
     */
    void setValue(String key, String value);

    void setValueChecked(String key, String value)
            throws JsonException;

    void putValue(String key, String value);

    String getStatus() throws JsonException;

    String getValue(String key) throws JsonException;

    String getName() throws JsonException;

    String getSetting(String key) throws JsonException;

    String getUser() throws JsonException;

    String getPassword(String password)
            throws JsonException;

    String getServer() throws JsonException;

    String getOption(String key) throws JsonException;

    String getDatabase() throws JsonException;

    String getHeader(String key) throws JsonException;

    String getParameter(String key)
            throws JsonException;

    void reset();

    String getMessage();

    int getTimeout();

    String getCharset();

    /**
     * Two delimiter setters: setDelimiter may throw JsonException, setDelimiterText declares none;
     * getDelimiter reads the result back.
     */
    void setDelimiter(String delimiter) throws JsonException;

    String getAuthScheme();

    String getProxy();

    byte[] getRawBytes();

    ByteArrayInputStream openStream() throws JsonException;

    /**
     * The tables use the raw Hashtable type, so keys and values come back as untyped objects.
     */
    Hashtable getPropertyTable();

    Hashtable getSettingTable();

    String getUrl();

    String getUri();

    String getPath();

    String getFilter();

    void setFilter(String filter);

    Hashtable getColumns();

    void setColumns(Hashtable columns);

    String getSortOrder();

    void setSortOrder(String sortOrder);

    String getTableName();

    void setTableName(String tableName);

    String getSchema();

    void setSchema(String schema);

    String getKeyColumn();

    void setKeyColumn(String keyColumn);

    int getPageSize();

    void setPageSize(int pageSize);

    String getPrefix();

    void setPrefix(String prefix);

    String getDelimiter();

    void setDelimiterText(String delimiterText);

    String getFormat();

    void setFormat(String format);

    String getEncoding();

    void setEncoding(String encoding);

    String getAuthUser();

    void setAuthUser(String authUser);

    String getAuthPassword();

    void setAuthPassword(String authPassword);

    int getRetryCount();

    void setRetryCount(int retryCount);

    String getLocale();

    void setLocale(String locale);

    String getTimeZone();

    void setTimeZone(String timeZone);

    String getCulture();

    void setCulture(String culture);

    Hashtable getHeaders();

    void setHeaders(Hashtable headers);

    int getMaxRows();

    void setMaxRows(int value);

    /**
     * Batch size is read as text and set through setBatchSizeText, which may throw JsonException.
     */
    String getBatchSize();

    String getCursorType();

    void setCursorType(String cursorType) throws JsonException;

    String getLockMode();

    void setLockMode(String lockMode);

    String getIsolation();

    boolean isSecure();

    void setSecure(boolean secure);

    String getVersion();

    void setVersion(String version);

    void setBatchSizeText(String batchSizeText)
            throws JsonException;

    void addHeader(String key, String value);
}
