/*
 * Turns accelerometer readings into step events. Each reading's three axes are shifted and scaled
 * into one averaged value, and the detector tracks the turning points of that value. At each
 * turning point, the swing from the opposite extreme is compared with the threshold and with the
 * previous swing. When every check passes, each registered StepListener gets onStep(). Other
 * sensor types are ignored, and detector state is changed only while holding this object's lock.
 */
package com.ixvofen.orun.step;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

/**
 * Detects steps and notifies all listeners (that implement StepListener).
 */
public class StepDetector implements SensorEventListener {

    /**
     * Minimum swing, in scaled units, between a minimum and a maximum for a step to be considered.
     */
    private float         threshold       = 10f;

    private float         midpoint        = 480 * 0.5f;

    /**
     * Only slot 0 of this and the other six-slot arrays is read or written; here it holds the
     * previous averaged value.
     */
    private float[]       lastAverages    = new float[6];

    /**
     * Extreme type (0 minimum, 1 maximum) of the last accepted step, or -1 after a rejected swing
     * or at start.
     */
    private int           lastDirection   = -1;

    private float[]       lastDeltas      = new float[6];

    private float[]       lastSigns       = new float[6];

    private float[]       scales          = new float[2];

    /**
     * windows[0][0] holds the latest minimum and windows[1][0] the latest maximum.
     */
    private float[][]     windows         = {new float[6], new float[6]};

    private ArrayList<StepListener> listeners = new ArrayList<StepListener>();

    public StepDetector() {
        scales[0] = -(480 * 0.5f * 0.05098581f);
        scales[1] = -(480 * 0.5f * 0.016666668f);
    }

    public void setThreshold(float t) {
        threshold = t;
    }

    public void addListener(StepListener s) {
        listeners.add(s);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Detector don't care about the accuracy
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        synchronized (this) {
            if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
            }
            else {
                // Only the accelerometer (j == 1) reaches the averaging code, using scales[1].
                int j = (sensor.getType() == Sensor.TYPE_ACCELEROMETER) ? 1 : 0;
                if (j == 1) {
                    float vSum = 0;
                    for (int i = 0; i < 3; i++) {
                        vSum += midpoint + event.values[i] * scales[j];
                    }
                    float v = vSum / 3;

                    float direction = (v > lastAverages[0] ? 1 : (v < lastAverages[0] ? -1 : 0));
                    // A reversal against the last direction means the previous value
                    // lastAverages[0] was a turning point.
                    if (direction == -lastSigns[0]) {
                        // Rising now means the previous value was a minimum (0); falling means it
                        // was a maximum (1).
                        int extType = (direction > 0 ? 0 : 1); // minumum or maximum?
                        windows[extType][0] = lastAverages[0];

                        float diff = Math.abs(windows[extType][0] - windows[1 - extType][0]);

                        if (diff > threshold) {

                            // Example with a previous swing of 30: a diff of 25 passes (25 > 20
                            // and 30 > 8.3), but a diff of 15 fails (15 is not > 20).
                            boolean almostAsLargeAsPrevious = diff > (lastDeltas[0] * 2 / 3);
                            boolean previousStepWasLongAgoOrWasNotTooSmall = lastDeltas[0] > (diff / 3);
                            // After an accepted step the next above-threshold swing ends on the
                            // opposite extreme, so it is rejected and lastDirection resets to -1.
                            boolean previousDirectionWasNotHigherThanThisOne = lastDirection != (1 - extType);

                            if (almostAsLargeAsPrevious && previousStepWasLongAgoOrWasNotTooSmall && previousDirectionWasNotHigherThanThisOne) {
                                // Step!
                                for (StepListener stepListener : listeners) {
                                    stepListener.onStep();
                                }
                                lastDirection = extType;
                            } else {
                                lastDirection = -1;
                            }
                        }
                        // Updated at every turning point, even when the swing was below the
                        // threshold.
                        lastDeltas[0] = diff;
                    }
                    lastSigns[0] = direction;
                    lastAverages[0] = v;
                }
            }
        }
    }
}
