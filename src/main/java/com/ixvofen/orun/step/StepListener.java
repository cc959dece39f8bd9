package com.ixvofen.orun.step;

/**
 * Notified on every detected step.
 */
public interface StepListener {
    /**
     * This is called once per detected step, synchronously from within the detector's sensor
     * callback.
     */
    public void onStep();
}
