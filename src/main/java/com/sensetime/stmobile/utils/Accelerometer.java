package com.sensetime.stmobile.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows how the phone is held, from the accelerometer, in quarter turns: {@link #getDirection()}
 * is 1 when it is held upright (gravity along +y), 0 and 2 when it lies on its right or left side
 * (gravity along +x / -x), 3 when upside down. Between {@link #start()} and {@link #stop()} it is
 * kept up to date; before any reading it is 1.
 */
public class Accelerometer {

    public static final int DEG0 = 0;
    public static final int DEG90 = 1;
    public static final int DEG180 = 2;
    public static final int DEG270 = 3;

    private static volatile int sDirection = DEG90;

    private final SensorManager mSensorManager;
    private boolean mListening;

    private final SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                sDirection = directionOf(event.values[0], event.values[1]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Accelerometer(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static int getDirection() {
        return sDirection;
    }

    /** Gravity along the device's x and y axes to a quarter-turn direction. */
    static int directionOf(float x, float y) {
        if (Math.abs(x) > Math.abs(y)) {
            return x > 0 ? DEG0 : DEG180;
        }
        return y > 0 ? DEG90 : DEG270;
    }

    public void start() {
        if (mListening || mSensorManager == null) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mListening = mSensorManager.registerListener(mListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (mListening) {
            mSensorManager.unregisterListener(mListener);
            mListening = false;
        }
    }
}
