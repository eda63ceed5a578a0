package BelraNia;

/**
 * How a statement text was taken: parsed as SQL, passed through unparsed, or taken as the name of
 * a stored procedure.
 */
public enum ParseMode {
    PARSED, UNPARSED, SP
}
