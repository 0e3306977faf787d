/*
 * Contract for a progress receiver that has a key and can report being cleared.
 */
package com.lanreza.starhalo.download.target;

public interface Target2 {

    int getKey();

    boolean notifyProgress(int number);

    boolean isCleared();
}
