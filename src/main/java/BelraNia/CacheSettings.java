package BelraNia;

import java.util.Locale;

/**
 * Settings of a cache database, read from the connection string by parse: the cache database
 * (CacheProvider or CacheDriver, CacheConnection), the database of the sync status
 * (CacheStatusProvider, CacheStatusConnection), CacheCommandTimeout, ConvertDateTimeToGMT,
 * ReplaceInvalidDatesWithNull, and the comma separated items of CacheOptions, each a flag name
 * (ClearCache, ClassicMode, NoTransient, ScanForKeys, ContinueOnError, UpperCaseNames,
 * LowerCaseNames, CaseSensitive, UseTransactions, AutoCreate, Synchronize, SkipExisting, StoresLowerCaseIdentifiers,
 * StoresUpperCaseIdentifiers) or name=value (the flags, TablePrefix, TableNameMaxSize,
 * BytesPerCharacter, DDLOperations). Boxed values stay null when the connection string does not
 * set them.
 */
public class CacheSettings {
    /** The DDL statements allowed on the cache (CREATE, DROP, ALTER, comma separated); null allows all. */
    public String ddlOperations;

    public String providerName;
    public String connectionString;
    public String defaultProviderName;
    public String defaultConnectionString;

    public Integer commandTimeout;
    public Boolean storeGmtDateTime;
    public Boolean replaceInvalidDatesWithNull;
    public Integer tableNameMaxSize;
    public Integer bytesPerCharacter;
    public boolean hasStoresLowerCaseIdentifiers;
    public boolean storesLowerCaseIdentifiers;
    public boolean hasStoresUpperCaseIdentifiers;
    public boolean storesUpperCaseIdentifiers;

    public String tablePrefix = "";
    public boolean caseSensitive;
    public boolean clearCache;
    public boolean classicMode;
    public boolean noTransient;
    public boolean scanForKeys;
    public boolean continueOnError;
    public boolean upperCaseNames;
    public boolean lowerCaseNames;
    public boolean useTransactions = true;

    /** AutoCache: create a missing cache table (AutoCreate, on unless set off). */
    public boolean autoCreate = true;
    /** AutoCache: rows whose key is in the cache table update it (Synchronize). */
    public boolean synchronize;
    /** AutoCache: rows whose key is in the cache table are left out (SkipExisting). */
    public boolean skipExisting;
    /** A cache load: the cache database (connection string) and schema written to; null for the connection's own. */
    public String database;
    public String schema;

    private static final java.util.Set<String> FLAGS = new java.util.HashSet<String>(java.util.Arrays.asList("clearcache",
            "classicmode", "notransient", "scanforkeys", "continueonerror", "uppercasenames", "lowercasenames",
            "casesensitive", "usetransactions", "autocreate", "synchronize", "skipexisting",
            "storeslowercaseidentifiers", "storesuppercaseidentifiers"));

    /** Throws on a connection string that cannot be read or a value that is not a number or boolean. */
    public static CacheSettings parse(String connString) throws Exception {
        CacheSettings s = new CacheSettings();
        ConnectionStringParser parser = new ConnectionStringParser(connString);
        for (ConnectionStringPair p = parser.next(); p != null; p = parser.next()) {
            if (p.value == null || p.value.isEmpty()) {
                continue;
            }
            if (p.name.equals("cacheprovider") || (p.name.equals("cachedriver") && s.defaultProviderName == null)) {
                s.defaultProviderName = p.value;
            } else if (p.name.equals("cacheconnection")) {
                s.defaultConnectionString = p.value;
            } else if (p.name.equals("cachestatusprovider")) {
                s.providerName = p.value;
            } else if (p.name.equals("cachestatusconnection")) {
                s.connectionString = p.value;
            } else if (p.name.equals("cachecommandtimeout")) {
                s.commandTimeout = Integer.valueOf(Integer.parseInt(p.value.trim()));
            } else if (p.name.equals("convertdatetimetogmt")) {
                s.storeGmtDateTime = Boolean.valueOf(toBoolean(p.value));
            } else if (p.name.equals("replaceinvaliddateswithnull")) {
                s.replaceInvalidDatesWithNull = Boolean.valueOf(toBoolean(p.value));
            } else if (p.name.equals("cacheoptions")) {
                for (String item : JsonUtil.split(p.value, true, ",")) {
                    if (item.length() > 0) {
                        s.applyOption(item);
                    }
                }
            }
        }
        return s;
    }

    private void applyOption(String item) throws JsonException {
        int eq = item.indexOf('=');
        String name = (eq < 0 ? item : item.substring(0, eq)).trim().toLowerCase(Locale.ENGLISH);
        String value = eq < 0 ? null : item.substring(eq + 1).trim();
        if (name.equals("tableprefix")) {
            tablePrefix = value == null ? "" : value;
            return;
        } else if (name.equals("tablenamemaxsize")) {
            tableNameMaxSize = Integer.valueOf(Integer.parseInt(value));
            return;
        } else if (name.equals("bytespercharacter")) {
            bytesPerCharacter = Integer.valueOf(Integer.parseInt(value));
            return;
        } else if (name.equals("ddloperations")) {
            ddlOperations = value;
            return;
        }
        if (!FLAGS.contains(name)) {
            return;
        }
        boolean flag = value == null || toBoolean(value);
        if (name.equals("clearcache")) {
            clearCache = flag;
        } else if (name.equals("classicmode")) {
            classicMode = flag;
        } else if (name.equals("notransient")) {
            noTransient = flag;
        } else if (name.equals("scanforkeys")) {
            scanForKeys = flag;
        } else if (name.equals("continueonerror")) {
            continueOnError = flag;
        } else if (name.equals("uppercasenames")) {
            upperCaseNames = flag;
        } else if (name.equals("lowercasenames")) {
            lowerCaseNames = flag;
        } else if (name.equals("casesensitive")) {
            caseSensitive = flag;
        } else if (name.equals("autocreate")) {
            autoCreate = flag;
        } else if (name.equals("synchronize")) {
            synchronize = flag;
        } else if (name.equals("skipexisting")) {
            skipExisting = flag;
        } else if (name.equals("usetransactions")) {
            useTransactions = flag;
        } else if (name.equals("storeslowercaseidentifiers")) {
            hasStoresLowerCaseIdentifiers = true;
            storesLowerCaseIdentifiers = flag;
        } else if (name.equals("storesuppercaseidentifiers")) {
            hasStoresUpperCaseIdentifiers = true;
            storesUpperCaseIdentifiers = flag;
        }
    }

    private static boolean toBoolean(String value) throws JsonException {
        String v = value.trim().toLowerCase(Locale.ENGLISH);
        if (v.equals("true") || v.equals("yes") || v.equals("1") || v.equals("on")) {
            return true;
        }
        if (v.equals("false") || v.equals("no") || v.equals("0") || v.equals("off")) {
            return false;
        }
        throw new JsonException("CacheSettings", "The value [" + value + "] is not a boolean.");
    }
}
