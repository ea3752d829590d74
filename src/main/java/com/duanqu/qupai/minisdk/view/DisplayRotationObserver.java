/*
 * Turns accelerometer readings into a display rotation of 0, 90, 180 or 270 degrees and calls the
 * subclass's onRotationChange only when that value changes. start() registers once at normal rate
 * and returns false when the device has no accelerometer; stop() unregisters. The rotation starts
 * at 0.
 */
package com.duanqu.qupai.minisdk.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public abstract class DisplayRotationObserver implements SensorEventListener {

	private int _Rotation = 0;
	private boolean _Started;
	private final SensorManager _SensorManager;
	private final Sensor _Sensor;

	public DisplayRotationObserver(Context context) {
		_SensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		_Sensor = _SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public int getRotation() {
		return _Rotation;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	protected abstract void onRotationChange(int rotation);

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float sq = (float) Math.sqrt(x * x + y * y + z * z);
		// When z carries at least 80% of the magnitude the device lies nearly flat, so the reading
		// is skipped and the rotation kept.
		boolean u = Math.abs(z) >= 0.8f * sq;
		if (u) {
			return;
		}
		double a = Math.atan2(y, x);
		// atan2 gives -π..π, which maps to 0..4; the shift and modulo then wrap it to 0..3.
		// Examples: x=0 and y=9.8 give π/2, so 3, then 0 degrees; x=9.8 and y=0 give 2, so 270;
		// x=-9.8 gives 4, so 90.
		int i = (int) Math.round((a / Math.PI + 1) * 2); // 0 ~ 4
		i = (i + 1) % 4;
		int degree = i * 90;
		if (degree != _Rotation) {
			_Rotation = degree;
			onRotationChange(_Rotation);
		}
	}

	public boolean start() {
		if (null == _Sensor)
			return false;
		// Guards against registering the listener twice.
		if (!_Started) {
			_SensorManager.registerListener(this, _Sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			_Started = true;
		}
		return true;
	}

	public void stop() {
		if (_Started) {
			_SensorManager.unregisterListener(this, _Sensor);
			_Started = false;
		}
	}

}
