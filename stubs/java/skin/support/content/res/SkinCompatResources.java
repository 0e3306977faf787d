// Stand-in for skin-support (skin.support), which no registry serves: with no skins here, a colour is the
// app's own resource colour. Only the members this project calls.
package skin.support.content.res;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class SkinCompatResources {
    private SkinCompatResources() {
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
