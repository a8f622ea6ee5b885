/*
 * Entry point for building restrictions on one named column: field(name) returns a Field whose
 * methods each create a restriction pairing an SQL operator with its negated counterpart, which
 * Restriction.not later swaps in. Single-value comparisons become BinaryRestriction and IS NULL a
 * UnaryRestriction, while the nested In and Between classes handle several values through
 * MultiValueRestriction. The resulting restrictions are Expressions that the Criteria builder
 * joins into a WHERE clause.
 */
package com.evnotra.aao.data.sync.provider.criteria;

import java.util.ArrayList;
import java.util.List;

public final class Field {

    private final String fieldName;

    private Field(String fieldName) {
        this.fieldName = fieldName;
    }

    public static Field field(String fieldName) {
        return new Field(fieldName);
    }

    public Restriction isNull() {
        return new UnaryRestriction(fieldName, "IS NULL", "IS NOT NULL");
    }

    public Restriction equalsTo(Object value) {
        return new BinaryRestriction(fieldName, "=", "<>", value);
    }

    public Restriction like(Object value) {
        return new BinaryRestriction(fieldName, "LIKE", "NOT LIKE", value);
    }

    public Restriction graterThan(Object value) {
        return new BinaryRestriction(fieldName, ">", "<=", value);
    }

    public Restriction greaterThanOrEqualTo(Object value) {
        return new BinaryRestriction(fieldName, ">=", "<", value);
    }

    public Restriction lowerThan(Object value) {
        return new BinaryRestriction(fieldName, "<", ">=", value);
    }

    public Restriction lowerThanOrEqualTo(Object value) {
        return new BinaryRestriction(fieldName, "<=", ">", value);
    }

    public Restriction between(Object from, Object to) {
        return new Between(fieldName, from, to);
    }

    public Restriction in(Object... values) {
        return new In(fieldName, values);
    }

    /**
     * Both operators are "MATCH", so negating this restriction renders the same text.
     */
    public Restriction match(String statement) {
        return new BinaryRestriction(fieldName, "MATCH", "MATCH", statement);
    }

    /**
     * Unlike its parent, In stays valid while at least one value is non-null, and it skips null
     * values in both the placeholder list and values(), keeping the two in step.
     */
    private static final class In extends MultiValueRestriction {
        In(String fieldName, Object... values) {
            this(fieldName, "IN", "NOT IN", values);
        }

        private In(String fieldName, String inOperator, String notInOperator, Object... values) {
            super(fieldName, inOperator, notInOperator, values);
        }

        @Override
        protected Restriction negate() {
            return new In(fieldName, negatedOperator, normalOperator, values);
        }

        /**
         * An empty or all-null value list is invalid, so text() returns "" and the builder skips
         * it.
         */
        @Override
        public boolean isValid() {
            for (Object value : values) {
                if(value != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Only the non-null values, matching the placeholders of the text.
         */
        @Override
        public Object[] values() {
            List<Object> nonNullValues = new ArrayList<>();
            for (Object value : values) {
                if (value != null) {
                    nonNullValues.add(value);
                }
            }
            return nonNullValues.toArray();
        }

        @Override
        protected String generateText() {
            // Trace for in(1, null, 3): "f IN (" gets "?" for 1, nothing for null and ", ?" for 3,
            // then ")", giving "f IN (?, ?)" with values [1, 3].
            StringBuilder builder = new StringBuilder(String.format("%s %s ", fieldName, normalOperator));
            builder.append("(");
            for (int i = 0; i < values.length; i++) {
                if(values[i] != null){
                    // A comma goes before every placeholder except the first, which directly
                    // follows the opening parenthesis.
                    if (builder.charAt(builder.length() - 1) != '(') {
                        builder.append(", ");
                    }
                    builder.append("?");
                }
            }
            return builder.append(")").toString();
        }
    }

    /**
     * Valid only when both bounds are non-null; the two values fill the placeholders in from, to
     * order.
     */
    private static final class Between extends MultiValueRestriction {
        Between(String fieldName, Object from, Object to) {
            this(fieldName, "BETWEEN", "NOT BETWEEN", from, to);
        }

        private Between(String fieldName, String notOperator, String orOperator, Object... values) {
            super(fieldName, notOperator, orOperator, values);
        }

        @Override
        protected String generateText() {
            return String.format("%s %s ? AND ?", fieldName, normalOperator);
        }

        @Override
        protected Restriction negate() {
            return new Between(fieldName, negatedOperator, normalOperator, values);
        }
    }
}
