package com.ixvofen.orun.motiondetect.data;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GlobalData {
	
	/**
	 * Atomic, so the flag can be read across threads without locking.
	 */
	private static final AtomicBoolean running = new AtomicBoolean(false);

	/**
	 * If true, the detector is running
	 * @return True if the detector is running, false otherwise
	 */
	public static boolean isRunning() {
		return running.get();
	}
	
}
