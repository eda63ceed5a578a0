package BelraNia;

/**
 * The context a statement runs in, handed to it by the caller that runs it.
 */
public interface ExecutionContext {
}
