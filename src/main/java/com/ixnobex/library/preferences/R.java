package com.ixnobex.library.preferences;

public final class R {
    public static final class string {
        public static final int app_name = 2131689539;

        private string() {}
    }
}
