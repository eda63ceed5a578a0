package BelraNia;

import java.util.Locale;

/**
 * Tells whether a default row limit (MaxRows) can be put on a query: only a plain SELECT of
 * selected columns without a LIMIT of its own, and not an aggregate without GROUP BY, which
 * returns one row anyway.
 */
public class LimitScanner {
	private static final String[] AGGREGATES = { "COUNT", "SUM", "AVG", "MIN", "MAX" };

	private boolean canApply;

	public void scan(ParsedQuery query) {
		canApply = false;
		if (!(query.getSelect() instanceof SelectQueryWithColumns)) {
			return;
		}
		SelectQueryWithColumns select = (SelectQueryWithColumns) query.getSelect();
		if (getLimitCount(select) >= 0 || (select.getLimit() != null && !select.getLimit().isConstant())) {
			return;
		}
		if (select.getGroupBy().isEmpty()) {
			for (ColumnRef c : select.getColumns()) {
				if (isAggregate(c)) {
					return;
				}
			}
		}
		canApply = true;
	}

	public boolean canApplyLimit() {
		return canApply;
	}

	/** The LIMIT count of a SELECT; -1 when it has none or it is not a number. */
	public static int getLimitCount(SelectQuery select) {
		if (!(select instanceof SelectQueryWithColumns)) {
			return -1;
		}
		Session limit = ((SelectQueryWithColumns) select).getLimit();
		if (limit == null || !limit.isConstant()) {
			return -1;
		}
		Object v = limit.getValue().getValue();
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		return v == null ? -1 : JsonUtil.toInt(v.toString(), -1);
	}

	private static boolean isAggregate(ColumnRef c) {
		if (!(c instanceof FunctionRef)) {
			return false;
		}
		String name = ((FunctionRef) c).getFunctionName().toUpperCase(Locale.ROOT);
		for (String a : AGGREGATES) {
			if (a.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
