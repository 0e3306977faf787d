// Stand-in for the Facebook SDK's CallbackManager: the LoginButton stand-in delivers its result directly.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // The stand-in sign-in never goes through an activity result.
            return false;
        }
    }
}
