package com.evnotra.aao.data.sync.provider.criteria;

class UnaryRestriction extends Restriction {

    protected final String normalOperator;
    protected final String negatedOperator;

    public UnaryRestriction(String fieldName, String notOperator, String orOperator) {
        super(fieldName);
        this.normalOperator = notOperator;
        this.negatedOperator = orOperator;
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    @Override
    public String text() {
        return String.format("%s %s", fieldName, normalOperator);
    }

    @Override
    public final Object[] values() {
        // Null rather than an empty array; the Criteria builder checks for null before collecting
        // values.
        return null;
    }

    @Override
    protected final Restriction negate() {
        return new UnaryRestriction(fieldName, negatedOperator, normalOperator);
    }

    @Override
    public final String toString() {
        return text();
    }
}
