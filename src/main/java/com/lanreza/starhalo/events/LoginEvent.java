package com.lanreza.starhalo.events;

/**
 * The login state changed. com.lanreza.starhalo.event.LoginEvent (the login screens' event) extends
 * it, so its subscribers hear those posts too.
 */
public class LoginEvent {
}
