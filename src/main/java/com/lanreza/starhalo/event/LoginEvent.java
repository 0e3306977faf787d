package com.lanreza.starhalo.event;

/**
 * A step of the phone login: type is the step (2 code sent, 3 error, 5 failed, 6 logged in,
 * 7 nickname needed), code the server's error code.
 */
public class LoginEvent extends com.lanreza.starhalo.events.LoginEvent {
    public int type;
    public int code;

    public LoginEvent(int type, int code) {
        this.type = type;
        this.code = code;
    }
}
