package com.dy.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

/**
 * Watches the accelerometer and tells its listeners when the phone is shaken.
 */
public class ShakeDetector implements SensorEventListener {
	public interface OnShakeListener {
		void onShake();
	}

	/** Total acceleration, in units of g, that counts as a shake. */
	private static final float SHAKE_GRAVITY = 2.0f;
	/** Shakes closer together than this are one notification. */
	private static final long SHAKE_SLOP_MS = 500;
	/** A calm this long ends a shake, and time counts from 1 again. */
	private static final long SHAKE_RESET_MS = 3000;

	private Context context;
	private SensorManager sensorManager;
	private final ArrayList<OnShakeListener> listeners = new ArrayList<OnShakeListener>();
	private long lastShake;
	/**
	 * Which notification of the current shake this is: 1 for the first, counting up while the
	 * shaking goes on, and 1 again after SHAKE_RESET_MS of calm.
	 */
	public int time;

	public ShakeDetector(Context context) {
		this.context = context;
	}

	public void registerOnShakeListener(OnShakeListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void unregisterOnShakeListener(OnShakeListener l) {
		listeners.remove(l);
	}

	/**
	 * Starts listening. Throws UnsupportedOperationException when there is no accelerometer or it
	 * cannot be listened to.
	 */
	public void start() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null || !sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)) {
			stop();
			throw new UnsupportedOperationException("no accelerometer");
		}
		time = 0;
		lastShake = 0;
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		if (Math.sqrt(x * x + y * y + z * z) < SHAKE_GRAVITY) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		if (lastShake != 0 && now - lastShake < SHAKE_SLOP_MS) {
			return;
		}
		if (lastShake == 0 || now - lastShake > SHAKE_RESET_MS) {
			time = 0;
		}
		lastShake = now;
		time++;
		Log.v("song", "shake time=" + time);
		// A listener may unregister itself while being told, so the list is copied first.
		for (OnShakeListener l : listeners.toArray(new OnShakeListener[listeners.size()])) {
			l.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
