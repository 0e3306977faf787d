/*
 * Has no fields; posting an instance is itself the whole signal.
 */
package com.lanreza.starhalo.event;

public class SyncEvent {
}
