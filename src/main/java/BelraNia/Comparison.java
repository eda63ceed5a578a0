package BelraNia;

import java.util.regex.Pattern;

/**
 * left operator right, the operator being a comparison or [NOT] LIKE.
 */
public class Comparison extends BinaryCondition<ComparisonOperator> {

    public Comparison(Session left, ComparisonOperator operator, Session right) {
        super(left, operator, right);
    }

    @Override
    public ScalarValue getValue() {
        if (!isConstant()) {
            return TriState.UNKNOWN;
        }
        ScalarValue a = left.getValue();
        ScalarValue b = right.getValue();
        if (operator == ComparisonOperator.LIKE || operator == ComparisonOperator.NOT_LIKE) {
            if (a.getValue() == null || b.getValue() == null) {
                return TriState.UNKNOWN;
            }
            boolean m = likeToRegex(b.toString()).matcher(a.toString()).matches();
            return truth(operator == ComparisonOperator.LIKE ? m : !m);
        }
        Integer c = compare(a, b);
        if (c == null) {
            return TriState.UNKNOWN;
        }
        return truth(operator.holds(c));
    }

    /** A LIKE pattern as a regular expression: % any run of characters, _ one character, case-insensitive. */
    public static Pattern likeToRegex(String like) {
        StringBuilder sb = new StringBuilder();
        for (char c : like.toCharArray()) {
            if (c == '%') {
                sb.append(".*");
            } else if (c == '_') {
                sb.append('.');
            } else {
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    @Override
    public String toSql() {
        return left.toSql() + " " + operator.symbol + " " + right.toSql();
    }
}
