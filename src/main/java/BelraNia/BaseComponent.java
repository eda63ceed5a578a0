package BelraNia;

/**
 * Base of components.
 */
public class BaseComponent implements Component {
}
