package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import androidx.work.NetworkType;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the device's system does meanwhile (Seed.act): a position fix from the location provider,
 * the user turning permissions off in the settings, and the system job scheduler running the work
 * the app enqueued with WorkManager.
 */
final class DeviceActs {
    private DeviceActs() {
    }

    static void act(String name, String arg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        switch (name) {
            case "location": {
                // The network provider gets a fix; apps listening for updates get it, later ones read it as the last known.
                String[] at = arg.split(",");
                LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
                Location fix = new Location(LocationManager.NETWORK_PROVIDER);
                fix.setLatitude(Double.parseDouble(at[0].trim()));
                fix.setLongitude(Double.parseDouble(at[1].trim()));
                fix.setAccuracy(25);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(manager).simulateLocation(fix);
                System.out.println("[start] location fix " + fix.getLatitude() + "," + fix.getLongitude());
                break;
            }
            case "deny": {
                String deny = System.getProperty("deny", "");
                System.setProperty("deny", deny.isEmpty() ? arg : deny + "," + arg);
                for (String permission : arg.split(",")) {
                    String full = permission.contains(".") ? permission.trim() : "android.permission." + permission.trim();
                    grant(app, full, false);
                    System.out.println("[start] the user turns off " + full);
                }
                break;
            }
            default:
                runJobs(app);
        }
    }

    /** Location is on, by GPS and by network (Robolectric's device has only GPS on). */
    static void locationOn(Application app) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The permission's state as the user set it (the package manager answers it too: DevicePermissions). */
    static void grant(Application app, String permission, boolean granted) {
        if (granted) shadowOf(app).grantPermissions(permission); else shadowOf(app).denyPermissions(permission);
    }

    /**
     * The job scheduler's run: each piece of work the app enqueued whose constraints the device meets
     * (a network when it asks for one) runs now, its delay or period taken as passed; WorkManager's
     * own processor runs it, as from the scheduler's job service.
     */
    private static void runJobs(Application app) throws Exception {
        WorkManagerImpl work = WorkManagerImpl.getInstance(app);
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        List<WorkSpec> enqueued = new ArrayList<>();
        // Room refuses the main thread: the scheduler reads the work from its own.
        Thread reader = new Thread(() -> enqueued.addAll(work.getWorkDatabase().workSpecDao().getScheduledWork()));
        reader.start();
        reader.join();
        if (enqueued.isEmpty()) System.out.println("[start] run-jobs: no work enqueued");
        for (WorkSpec spec : enqueued) {
            boolean met = online || spec.constraints.getRequiredNetworkType() == NetworkType.NOT_REQUIRED;
            System.out.println("[start] run-jobs: " + spec.workerClassName + (spec.isPeriodic() ? " (periodic)" : "")
                    + (met ? " runs" : " waits: no network"));
            if (met) work.startWork(spec.id);
        }
    }
}
