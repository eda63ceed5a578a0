package BelraNia;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * left op right for the arithmetic operators + - * / % and the string concatenation ||.
 */
public class ArithmeticExpression extends Session {
    private final Session left;
    private final String operator;
    private final Session right;

    public ArithmeticExpression(Session left, String operator, Session right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Session getLeft() {
        return left;
    }

    public String getOperator() {
        return operator;
    }

    public Session getRight() {
        return right;
    }

    @Override
    public boolean isConstant() {
        return left.isConstant() && right.isConstant();
    }

    @Override
    public void accept(NodeVisitor visitor) throws JsonException {
        left.accept(visitor);
        right.accept(visitor);
    }

    @Override
    public ScalarValue getValue() {
        if (!isConstant()) {
            return TriState.UNKNOWN;
        }
        ScalarValue a = left.getValue();
        ScalarValue b = right.getValue();
        if (a.getValue() == null || b.getValue() == null) {
            return ScalarValue.NULL_VALUE;
        }
        if (operator.equals("||") || (operator.equals("+") && (a.getType() == DataType.STRING || b.getType() == DataType.STRING))) {
            return new ScalarValue(a.toString() + b.toString(), null);
        }
        BigDecimal x = new BigDecimal(a.toString().trim());
        BigDecimal y = new BigDecimal(b.toString().trim());
        BigDecimal r;
        switch (operator.charAt(0)) {
        case '+':
            r = x.add(y);
            break;
        case '-':
            r = x.subtract(y);
            break;
        case '*':
            r = x.multiply(y);
            break;
        case '/':
            if (y.signum() == 0) {
                return ScalarValue.NULL_VALUE;
            }
            r = x.divide(y, MathContext.DECIMAL64);
            break;
        default:
            if (y.signum() == 0) {
                return ScalarValue.NULL_VALUE;
            }
            r = x.remainder(y);
        }
        return new ScalarValue(r.stripTrailingZeros().scale() <= 0 && r.toBigInteger().bitLength() < 64 ? (Object) Long.valueOf(r.longValue()) : r, null);
    }

    @Override
    public String toSql() {
        return "(" + left.toSql() + " " + operator + " " + right.toSql() + ")";
    }
}
