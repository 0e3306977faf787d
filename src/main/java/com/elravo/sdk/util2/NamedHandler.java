package com.elravo.sdk.util2;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on a given looper that carries a name, used by ThreadManager for its areas.
 */
public class NamedHandler extends Handler {

    private final String name;

    public NamedHandler(String name, Looper looper) {
        super(looper);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
