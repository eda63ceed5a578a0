/*
 * Holds a string value. Visiting does nothing, and clone builds an empty instance and copies the
 * base state and the value into it. copyFrom casts its source to TextValue, so any other
 * FromClause throws ClassCastException.
 */
package BelraNia;

final class TextValue extends FromClause {
    private String value;
    public TextValue(String val) throws Exception {
        super(null);
        value = val;
    }

    private TextValue() {
        super(null);
    }

    @Override
    public void accept(NodeVisitor visitor) throws Exception {
    }

    @Override
    public Object clone() {
        TextValue newObj = new TextValue();
        newObj.copyFrom(this);

        return newObj;
    }

    @Override protected void copyFrom(FromClause source) {
        super.copyFrom(source);
        value = ((TextValue)source).value;
    }

}
