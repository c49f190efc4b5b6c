/*
 * Watches the accelerometer and calls back when a reading's magnitude exceeds twice gravity. start
 * registers this object with the sensor manager at game rate, onSensorChanged measures each
 * reading, and stop unregisters it. The callback must be set with setOnShakeListener before a
 * shake can arrive.
 */
package me.brilenia.yaca.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake: an acceleration of more than twice gravity on the accelerometer. Events arrive
 * on the main thread. start() may be called again while started, stop() while stopped.
 */
public class ShakeListener implements SensorEventListener {
	private static final float SHAKE_FORCE = 2f;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	/**
	 * True only while a registration succeeded; it keeps start from registering twice.
	 */
	private boolean started;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		if (!started) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// On a device with no accelerometer nothing is registered and started stays false.
			if (sensor != null) {
				started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		// Unregistering without naming a sensor removes this object from every sensor, so stop
		// works in any state.
		sensorManager.unregisterListener(this);
		started = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// This gives the magnitude in g, about 1.0 at rest. A reading of (20, 5, 0) m/s² gives
		// √425 ≈ 20.6, and 20.6 / 9.81 ≈ 2.1, which is over the 2.0 threshold.
		double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (force > SHAKE_FORCE) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
