package BelraNia;

/**
 * The statement a driver in the chain is working for: a statement hands itself to the driver
 * (setStatement / setListener) before it runs, so the driver can reach it. No member of it is
 * called through this name.
 */
public interface StatementListener {
}
