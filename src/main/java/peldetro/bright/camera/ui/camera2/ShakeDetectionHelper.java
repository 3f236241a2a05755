/*
 * Uses the gyroscope to report whether the device has held still for two seconds. Every reading
 * with enough rotation restarts the wait and posts an event. Without a gyroscope the stamp stays
 * -1 after start, so isStable is always true.
 */
package peldetro.bright.camera.ui.camera2;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import peldetro.bright.camera.ui.camera2.controller.CameraEvent;

import de.greenrobot.event.EventBus;

public class ShakeDetectionHelper {
    private final SensorManager sensorManager;
    private long timeStamp;

    public ShakeDetectionHelper(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    public void start() {
        timeStamp = -1;
        final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (sensor != null) {
            sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
            // Starts the wait at once, so isStable stays false for two seconds after start.
            reset();
        }
    }

    public void stop() {
        sensorManager.unregisterListener(sensorEventListener);
    }

    private void reset() {
        timeStamp = System.currentTimeMillis();
        EventBus.getDefault().post(new CameraEvent(5));
    }

    private static final long TIME_WAIT = 2000;

    public boolean isStable() {
        return (System.currentTimeMillis() - timeStamp) >= TIME_WAIT;
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Sum of squared angular rates in rad/s; the 0.25 threshold equals a rotation speed of
            // 0.5 rad/s.
            float squaredRateSum = (event.values[0] * event.values[0]) + (event.values[1] * event.values[1]) + (event.values[2] * event.values[2]);

            if (timeStamp == -1 || squaredRateSum >= 0.25f) {
                reset();
            }
        }
    };
}
