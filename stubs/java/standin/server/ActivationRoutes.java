/*
 * Each route looks up the device by its did parameter, and only get_did2 creates one, with a
 * random 32-hex-digit did and an abslot of 0 to 99 from the did's hash. install2 and signin2 fail
 * for any did that get_did2 never gave out.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's device activation backend: get_did2 gives a device a did (a known did
 * keeps its record), install2 records the install channel, signin2 counts sign-ins. Devices are
 * kept in memory, keyed by did.
 */
public final class ActivationRoutes implements Routes {

    public static final class Device {
        public final String did;
        public final String abslot;
        public final long genTime;
        public final long installTime;
        public volatile String installChannel;
        public volatile int signins;
        public volatile Map<String, String> lastParams;

        Device(String did, String abslot, long genTime, long installTime) {
            this.did = did;
            this.abslot = abslot;
            this.genTime = genTime;
            this.installTime = installTime;
        }
    }

    private final Map<String, Device> devices = new ConcurrentHashMap<>();

    @Override
    public void register(StandInServer server) {
        server.route("/api/dev/device/get_did2", request -> {
            Device device = devices.get(request.param("did"));
            if (device == null) {
                String did = UUID.randomUUID().toString().replace("-", "");
                long now = System.currentTimeMillis();
                long installTime = parseLong(request.param("insttime"));
                device = new Device(did, String.valueOf(Math.abs(did.hashCode() % 100)), now,
                        installTime > 0 ? installTime : now);
                devices.put(did, device);
            }
            device.lastParams = request.params;
            return Wire.ok(didJson(device), true);
        });
        server.route("/api/dev/device/install2", request -> {
            Device device = devices.get(request.param("did"));
            if (device == null) return Wire.fail(0, "unknown did");
            device.installChannel = request.param("cha");
            device.lastParams = request.params;
            return Wire.ok(didJson(device), true);
        });
        server.route("/api/dev/device/signin2", request -> {
            Device device = devices.get(request.param("did"));
            if (device == null) return Wire.fail(0, "unknown did");
            device.signins++;
            device.lastParams = request.params;
            JsonObject data = new JsonObject();
            data.addProperty("ipcountry", request.param("cou"));
            // a device whose install was never recorded is asked to report it again
            data.addProperty("reinstall", device.installChannel == null ? 1 : 0);
            return Wire.ok(data, true);
        });
    }

    public Map<String, Device> devices() {
        return devices;
    }

    private static JsonObject didJson(Device device) {
        JsonObject data = new JsonObject();
        data.addProperty("did", device.did);
        data.addProperty("abslot", device.abslot);
        data.addProperty("gen_time", device.genTime);
        data.addProperty("insttime", device.installTime);
        return data;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
