/*
 * Base for restrictions with several bound values: subclasses supply the text through
 * generateText, while this class gates it on isValid and copies the values on read.
 */
package com.evnotra.aao.data.sync.provider.criteria;

abstract class MultiValueRestriction extends Restriction {
    protected final String normalOperator;
    protected final String negatedOperator;
    /**
     * Kept as passed in, not copied; values() returns a clone.
     */
    protected final Object[] values;

    MultiValueRestriction(String fieldName, String normalOperator, String negatedOperator, Object... values) {
        super(fieldName);
        this.normalOperator = normalOperator;
        this.negatedOperator = negatedOperator;
        this.values = values;
    }

    @Override
    public boolean isValid() {
        // Every value must be non-null; an empty array passes.
        for (Object value : values) {
            if (value == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object[] values() {
        return values.clone();
    }

    @Override
    public final String text() {
        return isValid() ? generateText() : "";
    }

    @Override
    public String toString() {
        return text();
    }

    protected abstract String generateText();
}
