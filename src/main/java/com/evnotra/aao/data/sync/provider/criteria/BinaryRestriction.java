/*
 * Single-placeholder comparison restriction: it renders "field operator ?" and binds one value,
 * and negation builds a new instance with the two operators swapped.
 */
package com.evnotra.aao.data.sync.provider.criteria;

class BinaryRestriction extends Restriction {

    private final String normalOperator;
    private final String negatedOperator;
    /**
     * One-element array so values() can hand out a copy matching the single ? in the text.
     */
    private final Object[] values;

    BinaryRestriction(String fieldName, String normalOperator, String negatedOperator, Object value) {
        super(fieldName);
        this.normalOperator = normalOperator;
        this.negatedOperator = negatedOperator;
        this.values = new Object[]{value};
    }

    @Override
    public final boolean isValid() {
        return values[0] != null;
    }

    @Override
    public final String text() {
        // A null value yields "" here; with value 5 and operator "=", field "a" renders as "a =
        // ?".
        return isValid() ? generateText() : "";
    }

    @Override
    public final Object[] values() {
        return values.clone();
    }

    private String generateText() {
        return String.format("%s %s ?", fieldName, normalOperator);
    }

    @Override
    protected final Restriction negate() {
        return new BinaryRestriction(fieldName, negatedOperator, normalOperator, values[0]);
    }

    @Override
    public final String toString() {
        return text();
    }
}
