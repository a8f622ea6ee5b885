/*
 * Mutable holder exposing one float, one int and one boolean field.
 */
package com.evnotra.aao.data.sync.utils;

public class BlockedPrimitive {
    public float f;
    public int i;
    public boolean b;
}
