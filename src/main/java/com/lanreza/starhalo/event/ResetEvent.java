/*
 * Holds nothing; an instance serves purely as a signal by its type.
 */
package com.lanreza.starhalo.event;

public class ResetEvent {
}
