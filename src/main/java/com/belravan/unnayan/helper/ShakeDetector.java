/*
 * Listens to accelerometer readings and calls OnShakeListener with a running shake count. Each
 * reading becomes a total g-force. Spikes within 500 ms of the last counted shake are dropped as
 * the same jolt, and a gap over 3 s restarts the count at 1.
 */
package com.belravan.unnayan.helper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports shakes: a jolt over 2.7 g counts as a shake, and shakes
 * closer together than 3 s add up to one count (reported as 1, 2, 3, ...).
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    public interface OnShakeListener {
        void onShake(int count);
    }

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener == null) return;
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Magnitude of the acceleration vector in units of gravity. A device lying still reads
        // about 1, so only hard movement exceeds 2.7.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // Example: after a shake counted at time T, one at T+300 ms is ignored, one at T+800
            // ms reports 2, and one at T+4800 ms (4 s after the last) resets and reports 1.
            if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) return;
            if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) mShakeCount = 0;
            mShakeTimestamp = now;
            mShakeCount++;
            mListener.onShake(mShakeCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
