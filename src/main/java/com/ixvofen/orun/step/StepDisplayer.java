package com.ixvofen.orun.step;

import com.ixvofen.orun.settings.ORunSettings;
import com.ixvofen.orun.utils.Util;

import java.util.ArrayList;

/**
 * Counts steps and pushes the new total to every registered listener on each change.
 */
public class StepDisplayer implements StepListener {
    
    private int stepCount = 0;
    
    private ArrayList<Listener> listeners = new ArrayList<Listener>();

    Util util;
	ORunSettings settings;
	
	public StepDisplayer(ORunSettings settings, Util util) {
		this.util = util;
		this.settings = settings;
		// No listener can be registered yet, so this call reaches nobody.
		notifyListeners();
	}

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onStepCountChanged(stepCount);
        }
    }

    public void reset() {
        
    }
    
    public void refresh() {
        notifyListeners();
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        notifyListeners();
    }
    
  
    /**
     * Registers a listener to be notified when the step count changes.
     *
     * @param listener
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }        

	@Override
	public void onStep() {
		// Listeners run synchronously inside this call. When it comes from StepDetector, they run
		// under the detector's lock.
		stepCount++;
		notifyListeners();
	}

    /**
     * Receives step count updates from a StepDisplayer.
     */
    public interface Listener {
        /**
         * On notifications.
         * 
         * @param stepCount
         *            currently counted steps
         */
        public void onStepCountChanged(int stepCount);
    }
}
