package com.evvero.myanchorwatchfree;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class MagnetometerSensor {

	private static SensorManager sensorManager;
	private static Sensor sensor;

	private static Boolean sensorAvailable = false;
	private static boolean listening = false;


	static ShakeListener callback;
	static float threshold = 10f;
	static int range = 200;
	static int sampleCount = 0;
	private static boolean triggered = false;

	public static boolean isTriggered() {
		return triggered;
	}

	public static void clearTrigger() {
		triggered = false;
	}


	public static void startListening(ShakeListener cb, int range, int delay) {
		MagnetometerSensor.range = range;
		sensorManager = (SensorManager)MyAnchorWatchActivity.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> magnetList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (magnetList.size() > 0) {
			sensor = magnetList.get(0);
			listening = sensorManager.registerListener(	sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
			callback = cb;
			sampleCount = 0;
		}
	}

	private static SensorEventListener sensorListener = new ShakeDetector();

	public static boolean isListening() {
		return listening;
	}

	public static boolean hasMagnetometer() {
		if (!sensorAvailable) {
			if (MyAnchorWatchActivity.getAppContext() != null) {

				sensorManager = (SensorManager) MyAnchorWatchActivity.getAppContext().getSystemService(Context.SENSOR_SERVICE);

				sensorManager = (SensorManager) MyAnchorWatchActivity.getAppContext().getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> magnetList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				sensorAvailable = new Boolean(magnetList.size() > 0);
			} else {
				sensorAvailable = Boolean.FALSE;
			}
		}

		return sensorAvailable;
	}

	public static void stopListening() {
		listening = false;
		try {
			if (sensorManager != null && sensorListener != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception e) {}
	}
}
