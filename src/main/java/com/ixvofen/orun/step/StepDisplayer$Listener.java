package com.ixvofen.orun.step;

/**
 * Receives step count updates from a StepDisplayer.
 */
public interface StepDisplayer$Listener {
    /**
     * On notifications.
     * 
     * @param stepCount
     *            currently counted steps
     */
    public void onStepCountChanged(int stepCount);
}
