/*
 * A concrete subclass of BaseComponent that adds no members of its own.
 */
package BelraNia;

public class DefaultComponent extends BaseComponent {}
