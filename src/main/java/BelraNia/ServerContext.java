package BelraNia;

/**
 * The server a remoting session or task belongs to.
 */
interface ServerContext {
}
