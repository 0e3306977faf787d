package standin.start;

import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The device's package manager answers a permission check for the app as the app's own context does
 * (what the user allowed or refused); Robolectric's answers every permission of the app as granted.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class DevicePermissions extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected int checkPermission(String permission, String pkg) {
        if (pkg != null && pkg.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return RuntimeEnvironment.getApplication().checkPermission(permission, Process.myPid(), Process.myUid());
        }
        return super.checkPermission(permission, pkg);
    }
}
