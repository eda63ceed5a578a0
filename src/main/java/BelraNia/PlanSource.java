package BelraNia;

/**
 * The root of a query plan: the statement the engine works for. It has no parent; the engine asks
 * it for a driver of the kind it needs (to read, or to write).
 */
public interface PlanSource extends QueryPlan {
	ConnectionContext createDriver(DriverType type) throws Exception;

	@Override
	default QueryPlan getParent() {
		return null;
	}

	/** The root stays the root. */
	@Override
	default void setParent(QueryPlan parent) {
	}
}
