package BelraNia;

/**
 * CASE [operand] WHEN a THEN b ... [ELSE c] END.
 */
public class CaseExpression extends Session {
    private final Session operand;
    private final ColumnList2<Session> whens;
    private final ColumnList2<Session> thens;
    private final Session elseValue;

    public CaseExpression(Session operand, ColumnList2<Session> whens, ColumnList2<Session> thens, Session elseValue) {
        this.operand = operand;
        this.whens = whens;
        this.thens = thens;
        this.elseValue = elseValue;
    }

    public Session getOperand() {
        return operand;
    }

    public ColumnList2<Session> getWhens() {
        return whens;
    }

    public ColumnList2<Session> getThens() {
        return thens;
    }

    public Session getElse() {
        return elseValue;
    }

    @Override
    public boolean isConstant() {
        if ((operand != null && !operand.isConstant()) || (elseValue != null && !elseValue.isConstant())) {
            return false;
        }
        for (int i = 0; i < whens.size(); i++) {
            if (!whens.get(i).isConstant() || !thens.get(i).isConstant()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ScalarValue getValue() {
        if (!isConstant()) {
            return TriState.UNKNOWN;
        }
        for (int i = 0; i < whens.size(); i++) {
            boolean hit = operand == null ? whens.get(i).getValue().equals(TriState.TRUE)
                    : Integer.valueOf(0).equals(Condition.compare(operand.getValue(), whens.get(i).getValue()));
            if (hit) {
                return thens.get(i).getValue();
            }
        }
        return elseValue == null ? ScalarValue.NULL_VALUE : elseValue.getValue();
    }

    @Override
    public void accept(NodeVisitor visitor) throws JsonException {
        if (operand != null) {
            operand.accept(visitor);
        }
        for (int i = 0; i < whens.size(); i++) {
            whens.get(i).accept(visitor);
            thens.get(i).accept(visitor);
        }
        if (elseValue != null) {
            elseValue.accept(visitor);
        }
    }

    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder("CASE");
        if (operand != null) {
            sb.append(' ').append(operand.toSql());
        }
        for (int i = 0; i < whens.size(); i++) {
            sb.append(" WHEN ").append(whens.get(i).toSql()).append(" THEN ").append(thens.get(i).toSql());
        }
        if (elseValue != null) {
            sb.append(" ELSE ").append(elseValue.toSql());
        }
        return sb.append(" END").toString();
    }
}
