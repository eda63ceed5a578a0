package BelraNia;

import java.sql.Driver;

/**
 * Common base of the provider's java.sql.Driver classes.
 */
public abstract class BaseDriver implements Driver {
}
