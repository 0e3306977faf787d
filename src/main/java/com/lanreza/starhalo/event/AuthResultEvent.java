/*
 * Carries an authentication outcome: a success flag and a message, both public and mutable.
 */
package com.lanreza.starhalo.event;

public class AuthResultEvent {
    public boolean success;
    public String message;

    public AuthResultEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
