/*
 * Declares a public adapter that adds nothing to AdapterBase's behavior.
 */
package BelraNia;

public class DefaultAdapter extends AdapterBase {
}
