/*
 * Parser that turns a response string into a result, applied by AMDataProvider.
 */
package com.evnotra.ammoshell.data.pattern;

public abstract class AMDataPattern<T> {
    public abstract T parse(String json);
}
