/*
 * Static holder for one accelerometer listener shared by all callers. startListening takes the
 * first accelerometer from the system sensor manager, registers the single ShakeDetector instance
 * and stores the callback. stopListening unregisters it. isTriggered and clearTrigger expose a
 * flag for callers to poll and reset. Both startListening and hasAccelerometer need
 * MyAnchorWatchActivity's app context.
 */
package com.evvero.myanchorwatchfree;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class ShakeSensor {

	private static SensorManager sensorManager;
	private static Sensor sensor;

	private static Boolean sensorAvailable = false;
	private static boolean listening = false;


	static ShakeListener callback;
	static float threshold = 10f;
	static int range = 200;
	static int shakeForce = 0;
	private static boolean triggered = false;

	public static boolean isTriggered() {
		return triggered;
	}

	public static void clearTrigger() {
		triggered = false;
	}


	/**
	 * Without an accelerometer, nothing changes, including listening. Otherwise listening takes
	 * registerListener's result, so it stays false if registration fails, and shakeForce restarts
	 * at zero.
	 */
	public static void startListening(ShakeListener cb, int range, int delay) {
		ShakeSensor.range = range;
		sensorManager = (SensorManager)MyAnchorWatchActivity.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensorList.size() > 0) {
			sensor = sensorList.get(0);
			listening = sensorManager.registerListener(	sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
			callback = cb;
			shakeForce = 0;
		}
	}

	private static SensorEventListener sensorListener = new ShakeDetector();

	public static boolean isListening() {
		return listening;
	}

	/**
	 * Only a true answer is cached. A false result, or a call made before the app context exists,
	 * is checked again on the next call.
	 */
	public static boolean hasAccelerometer() {
		if (!sensorAvailable) {
			if (MyAnchorWatchActivity.getAppContext() != null) {

				sensorManager = (SensorManager) MyAnchorWatchActivity.getAppContext().getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				sensorAvailable = sensorList.size() > 0;
			} else {
				sensorAvailable = Boolean.FALSE;
			}
		}

		return sensorAvailable;
	}

	/**
	 * listening is cleared first. If no manager was ever fetched, nothing is unregistered, and any
	 * exception from unregistering is swallowed.
	 */
	public static void stopListening() {
		listening = false;
		try {
			if (sensorManager != null && sensorListener != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception e) {}
	}
}
