/*
 * Contract for a query fragment: validity, placeholder text and its bound values.
 */
package com.evnotra.aao.data.sync.provider.criteria;

public interface Expression {

    boolean isValid();

    String text();

    Object[] values();
}
