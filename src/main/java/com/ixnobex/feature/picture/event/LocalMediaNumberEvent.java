/*
 * Carries a number of media items; LocalMediaLoader posts it after loader 101.
 */
package com.ixnobex.feature.picture.event;

public class LocalMediaNumberEvent {

    public int count;

    public LocalMediaNumberEvent(int count){
        this.count = count;
    }
}
