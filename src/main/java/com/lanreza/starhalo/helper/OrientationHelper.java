/*
 * Turns gravity-sensor readings into screen orientation requests for one registered listener. A
 * single lazily created instance owns the sensor registration. OrientationSensorListener converts
 * each reading into a degree value, or -1 when the device lies too flat, and posts it as message
 * 888 to a main-thread handler. The handler maps that degree to an ActivityInfo orientation and
 * calls the listener only when the result differs from the last one. setListener starts readings
 * only when a gravity sensor exists and system auto-rotate is on; stop unregisters, drops queued
 * readings and clears the listener.
 */
package com.lanreza.starhalo.helper;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.lanreza.starhalo.app.StarHaloApplication;

public class OrientationHelper {
    private static final String TAG = "v";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile OrientationHelper instance;
    private OrientationListener listener;
    private Sensor sensor;
    private SensorManager sensorManager;
    private OrientationSensorListener sensorListener;
    /**
     * The last orientation passed on, or -1 before any; firstReading makes the first reading after
     * registration only set this baseline.
     */
    private int lastOrientation = -1;
    private boolean firstReading = true;

    private OrientationHelper() {}

    /**
     * Runs after the field initializers, so handler is already built when it is handed to the
     * sensor listener here; sensor is null on devices without a gravity sensor, which setListener
     * guards against.
     */
    private OrientationHelper(Context app) {
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        sensorListener = new OrientationSensorListener(handler);
    }

    public static OrientationHelper getInstance() {
        if (instance == null) {
            synchronized (OrientationHelper.class) {
                if (instance == null) {
                    instance = new OrientationHelper(StarHaloApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Setting the same listener again does nothing. A new listener is stored even when the sensor
     * or auto-rotate check fails, but then no readings arrive and it is never called. On success
     * the baseline is reset, so the next reading is not forwarded.
     */
    public void setListener(OrientationListener listener) {
        if (this.listener == listener) {
            return;
        }
        this.listener = listener;
        if (!hasOrientationSensor(StarHaloApplication.getInstance())) {
            return;
        }
        if (!isAutoRotateEnabled(StarHaloApplication.getInstance())) {
            return;
        }
        lastOrientation = -1;
        firstReading = true;
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        // Removing pending 888 messages keeps readings queued before unregistering from reaching
        // the handler.
        sensorManager.unregisterListener(sensorListener);
        if (handler != null) {
            handler.removeMessages(888);
        }
        this.listener = null;
    }

    /**
     * Reads the system auto-rotate setting; a missing setting or any other exception counts as
     * disabled.
     */
    public static boolean isAutoRotateEnabled(Context context) {
        try {
            return android.provider.Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean hasOrientationSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        return sensor != null;
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 888) {
                int degree = msg.arg1;
                int orientation = -1;
                // The ranges are open at 65, 115, 245 and 295, so those exact degrees and the
                // flat-device value -1 leave orientation at -1; for example 90 gives reverse
                // landscape and 270 gives landscape.
                if ((degree > 65 && degree < 115)) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (degree > 115 && degree < 245) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else if ((degree > 245 && degree < 295)) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (degree > 295 && degree <= 360 || 0 <= degree && degree < 65) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                try {
                    // The first reading only records the baseline. Later readings call the
                    // listener on the main thread only for a real, changed orientation and then
                    // update the baseline; an IllegalStateException from the listener is swallowed
                    // and the baseline is kept.
                    if (firstReading) {
                        lastOrientation = orientation;
                        firstReading = false;
                    } else {
                        if (listener != null && orientation != -1
                                && lastOrientation != orientation) {
                            listener.setRequestedOrientation(orientation);
                            lastOrientation = orientation;
                        }
                    }
                } catch (IllegalStateException ignore) {

                }
            }
        }
    };

    public class OrientationSensorListener implements SensorEventListener {

        private Handler handler;

        public OrientationSensorListener(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            // DATA_X, DATA_Y and DATA_Z index the x, y and z values in the event array; all three
            // are negated.
            float ax = -values[SensorManager.DATA_X];
            float ay = -values[SensorManager.DATA_Y];
            float az = -values[SensorManager.DATA_Z];
            int degree = -1;
            float magnitude = ax * ax + ay * ay;
            // Tilt test: a degree is computed only when x²+y² is at least a quarter of z², meaning
            // the screen is not close to level; otherwise -1 is sent.
            if (magnitude * 4 >= az * az) {
                float oneEightyOverPi = 57.29577957855f;
                // Converts to degrees with 180/π. Raw x=0, y=9.8 give ax=0 and ay=-9.8, so
                // atan2(9.8, 0)=90° and orientation 90-90=0, which the handler maps to portrait;
                // x=9.8, y=0 give atan2(0, -9.8)=180°, so -90, normalized to 270, which maps to
                // landscape.
                float angle = (float) Math.atan2(-ay, ax) * oneEightyOverPi;
                int orientation = 90 - Math.round(angle);
                // Normalizes into 0 to 359.
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
                degree = orientation;
            }
            if (handler != null) {
                // Every reading, including -1, is posted, and the handler decides what to do with
                // it.
                handler.obtainMessage(888, degree, 0).sendToTarget();
            }
        }
    }

    /**
     * Called on the main thread with an ActivityInfo orientation constant.
     */
    public interface OrientationListener {
        void setRequestedOrientation(int requestedOrientation);
    }
}
