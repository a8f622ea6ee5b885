package com.evnotra.aao.data.sync.provider.criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Result of the builder: SQL text with ? placeholders and the arguments in the same order. An
 * empty text means there is no criteria.
 */
public final class Criteria implements Expression {

    private final String text;
    private final Object[] values;

    /**
     * values is null when build() produced an empty criteria.
     */
    private Criteria(String text, Object... values) {
        this.text = text;
        this.values = values;
    }

    /**
     * Starts building a criteria.
     *
     * @return Returns a <code>WhereClause</code> that can be used to add a criteria expression
     */
    public static WhereClause builder() {
       return new CriteriaBuilder();
    }

    /**
     * Starts building a criteria with the given expression.
     *
     * @param expression Initial expression
     * @return Returns an <code>AndOrClause</code> that can be used to add additional criteria expressions
     */
    public static AndOrClause builder(Expression expression) {
        return new CriteriaBuilder(expression);
    }

    @Override
    public boolean isValid() {
        // Validity depends only on the text, not on the values.
        return text.length() > 0;
    }

    @Override
    public Object[] values() {
        // May be null; see build().
        return values;
    }

    @Override
    public String text() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Builder for criteria expressions.
     */
    private static class CriteriaBuilder implements WhereClause, AndOrClause, OrderByClause, Builder {

        /**
         * Clause prefixes begin with a newline, so where() can spot and strip a leading WHERE from
         * a nested Criteria's text.
         */
        private static final String WHERE = "\nWHERE ";
        private static final String ORDER_BY = "\nORDER BY ";
        private static final String GROUP_BY = "\nGROUP BY ";
        private static final String OR = "OR";
        private static final String AND = "AND";

        private final StringBuilder builder;
        private final List<Object> values;

        CriteriaBuilder() {
            this.values = new ArrayList<>();
            this.builder = new StringBuilder();
        }

        /**
         * Seeds the text with the expression in parentheses. An invalid expression leaves the
         * builder empty, and build() then yields an empty criteria.
         */
        CriteriaBuilder(Expression expression) {
            this.values = new ArrayList<>();
            this.builder = new StringBuilder();
            if (expression.isValid()) {
                this.builder.append("(");
                this.builder.append(expression);
                this.builder.append(")");
                // Unary restrictions return null from values(), so this check is needed before
                // copying.
                if (expression.values() != null) {
                    values.addAll(Arrays.asList(expression.values()));
                }
            }
        }

        @Override
        public AndOrClause where(Expression expression) {
            // A nested Criteria may already start with WHERE. It is removed so the keyword does
            // not appear twice.
            String text = expression.text().startsWith(WHERE) ? expression.text().replaceAll(WHERE, "") : expression.text();
            // WHERE is appended even when the expression is invalid. build() treats text that is
            // exactly WHERE as empty.
            this.builder.append(WHERE);
            if (expression.isValid()) {
                this.builder.append("(").append(text).append(")");
                if (expression.values() != null) {
                    values.addAll(Arrays.asList(expression.values()));
                }
            }
            return this;
        }

        @Override
        public AndOrClause and(Expression expression) {
            append(AND, expression);
            return this;
        }

        @Override
        public AndOrClause or(Expression expression) {
            append(OR, expression);
            return this;
        }

        @Override
        public OrderByClause groupBy(String... fields) {
            this.builder.append(GROUP_BY).append(fieldsToString(fields));
            return this;
        }

        @Override
        public Builder orderBy(String... fields) {
            this.builder.append(ORDER_BY).append(fieldsToString(fields));
            return this;
        }

        @Override
        public Criteria build() {
            String text = builder.toString();
            // Only a lone WHERE or nothing counts as empty. A WHERE directly followed by GROUP BY
            // or ORDER BY is dropped.
            if (text.equals(WHERE) || text.length() == 0) {
                return new Criteria("", (Object[]) null);
            }
            if (text.startsWith(WHERE + "\n")) {
                text = text.substring(WHERE.length());
            }
            return new Criteria(text, values.toArray());
        }

        private void append(String operator, Expression expression) {
            // Null or invalid expressions are skipped entirely, including their operator.
            if (expression != null && expression.isValid()) {
                // The operator is written only once an expression has already been written.
                if(builder.length() > 0 && !builder.toString().endsWith(WHERE)) {
                    this.builder.append(String.format(" %s ", operator));
                }
                this.builder.append("(").append(expression.toString()).append(")");
                if (expression.values() != null) {
                    values.addAll(Arrays.asList(expression.values()));
                }
            }
        }

        /**
         * Example: ("a", "b") gives "a, b", and no fields gives "".
         */
        private String fieldsToString(String... fields) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < fields.length; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(fields[i]);
            }
            return builder.toString();
        }
    }

    /**
     * Start defining a <code>criteria</code> using a <code>where</code> clause.
     */
    public interface WhereClause extends Builder {

        /**
         * Add a <code>where</code> expression to the criteria.
         *
         * @param expression The criteria expression
         * @return returns instance of type<code>AndOrClause</code>
         */
        AndOrClause where(Expression expression);
    }

    /**
     * Allows to apply extra expressions to the already generated criteria.
     */
    public interface AndOrClause extends OrderByClause {
        AndOrClause and(Expression expression);

        AndOrClause or(Expression expression);

        OrderByClause groupBy(String... fields);
    }

    /**
     * Defines the order of the elements in the criteria. The order in which this statement
     * is called defines the order in which it is appended to the criteria.
     */
    public interface OrderByClause extends Builder {
        Builder orderBy(String... fields);
    }

    public interface Builder {
        Criteria build();
    }
}
