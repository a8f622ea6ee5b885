/*
 * Base of all field restrictions; not(r) returns a new restriction with the operators swapped,
 * leaving r unchanged.
 */
package com.evnotra.aao.data.sync.provider.criteria;

abstract class Restriction implements Expression {

    protected final String fieldName;

    protected Restriction(String fieldName) {
        this.fieldName = fieldName;
    }

    abstract protected Restriction negate();

    public static Restriction not(Restriction restriction) {
        return restriction.negate();
    }
}
