/*
 * An event with no fields; its type alone is the message.
 */
package com.lanreza.starhalo.events;

public class UserInfoChangedEvent {
}
