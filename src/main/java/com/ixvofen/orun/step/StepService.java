/*
 * Runs step counting as a bound service. onCreate wires accelerometer readings through
 * StepDetector into StepDisplayer, whose count changes reach stepListener and then the single
 * ICallback a client has registered. A client binds, takes the service from StepBinder, calls
 * registerCallback and then start(). Nothing is counted before start(), and onUnbind or onDestroy
 * unregister the sensor again.
 */
package com.ixvofen.orun.step;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.ixvofen.orun.settings.ORunSettings;
import com.ixvofen.orun.utils.Util;

/**
 * Counts steps from the accelerometer. The detector feeds the displayer, which counts them and
 * hands each new total to the registered callback. Counting runs from start() until the last
 * client unbinds.
 */
public class StepService extends Service {

    private ORunSettings settings;
    private Util util;
    private SensorManager sensorManager;
    private Sensor sensor;
    private StepDetector stepDetector;
    private StepDisplayer stepDisplayer;
    private ICallback callback;

    private final IBinder binder = new StepBinder();

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    public interface ICallback {
        void onStep(int stepCount);
    }

    /**
     * Counts are dropped while no callback is registered, as between onUnbind and the next
     * registerCallback.
     */
    private final StepDisplayer.Listener stepListener = new StepDisplayer.Listener() {
        @Override
        public void onStepCountChanged(int stepCount) {
            if (callback != null) {
                callback.onStep(stepCount);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new ORunSettings(PreferenceManager.getDefaultSharedPreferences(this));
        util = Util.getInstance();
        util.setService(this);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The chain is built once here but stays idle until start() registers stepDetector with
        // the sensor manager.
        stepDetector = new StepDetector();
        stepDisplayer = new StepDisplayer(settings, util);
        stepDisplayer.addListener(stepListener);
        stepDetector.addListener(stepDisplayer);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Stops counting and forgets the callback, so a paused screen gets no steps.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        sensorManager.unregisterListener(stepDetector);
        callback = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(stepDetector);
        settings.resetServiceState();
        super.onDestroy();
    }

    /**
     * Only one callback is held; a second call replaces the first.
     */
    public void registerCallback(ICallback callback) {
        this.callback = callback;
    }

    /**
     * Starts listening to the accelerometer.
     */
    public void start() {
        // Calling this again after onUnbind resumes counting, since onUnbind only unregisters the
        // detector and keeps the chain.
        sensorManager.registerListener(stepDetector, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }
}
