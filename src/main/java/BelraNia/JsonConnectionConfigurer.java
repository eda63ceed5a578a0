/*
 * Fills a ConnectionProperties object for a JSON connection from the MetadataSource stored in the
 * context under connection. After Environment.prepare and OAuthSettings.applyConnection run, each
 * setting is copied from the repository only when the caller's value is blank and the repository's
 * is not. DataModel and JSONFormat are upper-cased and checked against JsonProviderCore constants,
 * throwing JsonException on anything else. The uri property is cut to its first entry for
 * DataSourceResolver.mergeConnectionProperties and then set back to the full list.
 * getConnectionObject reads an unrelated value from the language service.
 */
package BelraNia;

public class JsonConnectionConfigurer {
    public static void applyConnectionSettings(JsonContext context,
                                               ConnectionProperties connectionProperties) throws JsonException {
        // The connection entry must be a MetadataSource or the cast throws ClassCastException.
        MetadataSource repository = (MetadataSource)context.getObject("connection");
        // Runs before the defaults below, so any property it sets is already non-blank when those
        // checks run and is kept.
        Environment.prepare(connectionProperties, repository);
        OAuthSettings.applyConnection(context, connectionProperties);

        // some defaults
        if (JsonUtil.isBlank(connectionProperties.get("filelocation"))
                && !JsonUtil.isBlank(repository.getProperty("Location")))
            connectionProperties.setValue("filelocation",
                    repository.getProperty("Location"));

        if (JsonUtil.isBlank(connectionProperties.get("backwardscompatibilitymode"))
                && !JsonUtil.isBlank(repository.getProperty("BackwardsCompatibilityMode")))
            connectionProperties.setValue("backwardscompatibilitymode",
                    repository.getProperty("BackwardsCompatibilityMode"));

        if (JsonUtil.isBlank(connectionProperties.get("uriseparator"))
                && !JsonUtil.isBlank(repository.getProperty("URISeparator")))
            connectionProperties.setValue("uriseparator",
                    repository.getProperty("URISeparator"));

        // Holds the full, unsplit URI list so it can be written back after the merge step.
        String jsonURIs = null;

        // fetch the first json uri
        if (JsonUtil.isBlank(connectionProperties.get("uri"))
                && !JsonUtil.isBlank(repository.getProperty("URI"))) {
            jsonURIs = repository.getProperty("URI");
            String[] paths = JsonUtil.split(jsonURIs, JsonUtil.valueOrDefault(
                    connectionProperties.get("URISeparator"), ","));

            // If split gives null or an empty array, uri is left unchanged.
            if (paths != null && paths.length > 0)
                connectionProperties.setValue("uri", paths[0]);
        } else {
            jsonURIs = connectionProperties.get("uri");
            String[] paths = JsonUtil.split(connectionProperties.get("uri"),
                    JsonUtil.valueOrDefault(connectionProperties
                            .get("URISeparator"), ","));

            if (paths != null && paths.length > 0)
                connectionProperties.setValue("uri", paths[0]);
        }
        // The merge sees only the first URI; the next line puts the whole list back, e.g. uri
        // returns from a to a,b,c.
        DataSourceResolver.mergeConnectionProperties(connectionProperties, repository);

        connectionProperties.setValue("uri", jsonURIs);

        if (JsonUtil.isBlank(connectionProperties.get("jsonpath"))
                && !JsonUtil.isBlank(repository.getProperty("JSONPath")))
            connectionProperties.setValue("jsonpath",
                    repository.getProperty("JSONPath"));

        if (JsonUtil.isBlank(connectionProperties.get("flattenarrays"))
                && !JsonUtil.isBlank(repository.getProperty("FlattenArrays")))
            connectionProperties.setValue("flattenarrays",
                    repository.getProperty("FlattenArrays"));

        if (JsonUtil.isBlank(connectionProperties.get("flattenobjects"))
                && !JsonUtil.isBlank(repository.getProperty("FlattenObjects")))
            connectionProperties.setValue("flattenobjects",
                    repository.getProperty("FlattenObjects"));

        if (JsonUtil.isBlank(connectionProperties.get("datamodel"))
                && !JsonUtil.isBlank(repository.getProperty("DataModel"))) {
            // Upper-casing lets repository text in any case match the constants, and the stored
            // value is the upper-case form.
            String datamodel = repository.getProperty("DataModel")
                    .toUpperCase();
            if (datamodel.equals(JsonProviderCore.documentType)
                    || datamodel.equals(JsonProviderCore.flattenedDocumentsType)
                    || datamodel.equals(JsonProviderCore.relationalType)) {
                connectionProperties.setValue("datamodel",
                        datamodel);
            } else {
                // An unknown value aborts configuration; properties already set on the object
                // above stay set.
                throw new JsonException(
                        "ProviderJSON",
                        "Invalid DataModel Specified: "
                                + datamodel);
            }
        }

        // Same upper-case validation as DataModel, against the three JSON format constants.
        if (JsonUtil.isBlank(connectionProperties.get("jsonformat"))
                && !JsonUtil.isBlank(repository.getProperty("JSONFormat"))) {
            String jsonformat = repository.getProperty("JSONFormat")
                    .toUpperCase();
            if (jsonformat.equals(JsonProviderCore.jsonType)
                    || jsonformat.equals(JsonProviderCore.jsonRowsType)
                    || jsonformat.equals(JsonProviderCore.ldJsonType)) {
                connectionProperties.setValue("jsonformat", jsonformat);
            } else {
                throw new JsonException("ProviderJSON",
                        "Invalid JSONFormat Specified: " + jsonformat);
            }
        }

        // RowScanDepth and PageSize are copied as text, with no parsing or range check here.
        if (JsonUtil.isBlank(connectionProperties.get("rowscandepth"))
                && !JsonUtil.isBlank(repository.getProperty("RowScanDepth")))
            connectionProperties.setValue("rowscandepth",
                    repository.getProperty("RowScanDepth"));

        if (JsonUtil.isBlank(connectionProperties.get("pagesize"))
                && !JsonUtil.isBlank(repository.getProperty("PageSize")))
            connectionProperties.setValue("pagesize",
                    repository.getProperty("PageSize"));

        if (JsonUtil.isBlank(connectionProperties.get("metadatadiscoveryuri"))
                && !JsonUtil.isBlank(repository
                .getProperty("MetadataDiscoveryURI")))
            connectionProperties.setValue("metadatadiscoveryuri", repository
                    .getProperty("MetadataDiscoveryURI"));

        // Upper-cased like PushKeyColumn and PrefixColumns, but unlike DataModel and JSONFormat
        // never validated.
        if (JsonUtil.isBlank(connectionProperties.get("tableidentificationoptions"))
                && !JsonUtil.isBlank(repository
                .getProperty("TableIdentificationOptions")))
            connectionProperties.setValue("tableidentificationoptions",
                    repository.getProperty("TableIdentificationOptions")
                            .toUpperCase());

        // push-down columns configuration
        if (JsonUtil.isBlank(connectionProperties.get("pushkeycolumn"))
                && !JsonUtil.isBlank(repository
                .getProperty("PushKeyColumn")))
            connectionProperties.setValue("pushkeycolumn",
                    repository.getProperty("PushKeyColumn")
                            .toUpperCase());
        if (JsonUtil.isBlank(connectionProperties.get("keycolumnname"))
                && !JsonUtil.isBlank(repository
                .getProperty("KeyColumnName")))
            connectionProperties.setValue("keycolumnname", repository
                    .getProperty("KeyColumnName"));

        // column prefixing configuration
        if (JsonUtil.isBlank(connectionProperties.get("columnprefixdelimiter"))
                && !JsonUtil.isBlank(repository
                .getProperty("ColumnPrefixDelimiter")))
            connectionProperties.setValue("columnprefixdelimiter", repository
                    .getProperty("ColumnPrefixDelimiter"));

        if (JsonUtil.isBlank(connectionProperties.get("prefixcolumns"))
                && !JsonUtil.isBlank(repository
                .getProperty("PrefixColumns")))
            connectionProperties.setValue("prefixcolumns", repository
                    .getProperty("PrefixColumns").toUpperCase());

        // sub-path delimiter
        if (JsonUtil.isBlank(connectionProperties.get("pathdelimiter"))
                && !JsonUtil.isBlank(repository
                .getProperty("PathDelimiter")))
            connectionProperties.setValue("pathdelimiter", repository
                    .getProperty("PathDelimiter"));

        // From here on the repository keys are looked up in lower case, the same spelling as the
        // property names.
        if (JsonUtil.isBlank(connectionProperties.get("enablepaging"))
                && !JsonUtil.isBlank(repository
                .getProperty("enablepaging")))
            connectionProperties.setValue("enablepaging", repository
                    .getProperty("enablepaging"));

        if (JsonUtil.isBlank(connectionProperties.get("sorttablecolumns"))
                && !JsonUtil.isBlank(repository
                .getProperty("sorttablecolumns")))
            connectionProperties.setValue("sorttablecolumns", repository
                    .getProperty("sorttablecolumns"));

        if (JsonUtil.isBlank(connectionProperties.get("encodepostdata"))
                && !JsonUtil.isBlank(repository
                .getProperty("encodepostdata")))
            connectionProperties.setValue("encodepostdata", repository
                    .getProperty("encodepostdata"));

        if (JsonUtil.isBlank(connectionProperties.get("generateschemaoptions"))
                && !JsonUtil.isBlank(repository
                .getProperty("generateschemaoptions")))
            connectionProperties.setValue("generateschemaoptions", repository
                    .getProperty("generateschemaoptions"));

        if (JsonUtil.isBlank(connectionProperties.get("accept"))
                && !JsonUtil.isBlank(repository
                .getProperty("Accept")))
            connectionProperties.setValue("accept", repository
                    .getProperty("Accept"));
    }

    /**
     * Reads connectionobject from the _connection item of the language service in the context; the
     * cast requires that object to be a LanguageService.
     */
    public static String getConnectionObject(JsonContext context)
            throws JsonException {
        return ((LanguageService)context
                .getObject("language.service"))
                .getItem(
                        "_connection")
                .get("connectionobject");
    }

}
