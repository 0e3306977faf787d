/*
 * Two per-instance boolean flags, both false until a caller sets them.
 */
package com.lanreza.starhalo.common;

public class StateFlags {

    public boolean flagOne = false;
    public boolean flagTwo = false;

}
