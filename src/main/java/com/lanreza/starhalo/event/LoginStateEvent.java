/*
 * An event with no fields; its type alone is the message.
 */
package com.lanreza.starhalo.event;

public class LoginStateEvent {
}
