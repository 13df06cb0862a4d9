/*
 * Turns accelerometer and magnetometer events into a compass heading shown by CompassActivity.
 * Each sample is low-pass filtered through the activity and added to its history, and magnetic
 * readings above the activity's maxRange are counted and warned about instead of stored. Once both
 * filtered vectors exist, a rotation matrix yields the azimuth. The azimuth is converted to whole
 * degrees and corrected for screen rotation. The activity then smooths it and writes it to the
 * compass text, and the activity's heading fields are updated directly as shared state.
 */
package com.evvero.myanchorwatchfree;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

class CompassSensorListener implements SensorEventListener {
	/**
	 * Event timestamp of the most recent magnetic reading that passed the range check.
	 */
	long lastTimestamp;
	float[] accelValues;
	float[] magnetValues;
	final CompassActivity activity;

	CompassSensorListener(CompassActivity activity) {
		this.activity = activity;
		lastTimestamp = 0;
	}

	public void onSensorChanged(SensorEvent event) {
		boolean newAccelEvent = false;
		boolean newMagnetEvent = false;

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float[] clone = event.values.clone();
			// The previous filtered array is passed back in with each new sample; it is null on
			// the very first accelerometer event.
			accelValues = activity.lowPassFilter(clone, accelValues);
			activity.addAccelHistory(accelValues);
			newAccelEvent = true;
		}

		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			boolean outOfRange = false;
			float[] clone = event.values.clone();
			magnetValues = activity.lowPassFilter(clone, magnetValues);
			// One axis above maxRange is enough to mark the whole reading out of range.
			if (magnetValues[0] > activity.maxRange) {
				outOfRange = true;
			} else if (magnetValues[1] > activity.maxRange) {
				outOfRange = true;
			} else if (magnetValues[2] > activity.maxRange) {
				outOfRange = true;
			}

			if (outOfRange) {
				activity.outOfRangeCount++;
				// Counts 1 to 5 each show a toast, and after that only every 20th count (20, 40,
				// ...) shows the stronger warning.
				if (activity.outOfRangeCount <= 5) {
					activity.showToast("A Magnetic Sensor Value outside of range was read. Move away from metal, or try to calibrate the Compass", activity.getApplicationContext());
				} else if (activity.outOfRangeCount % 20 == 0) {
					activity.showToast("WARNING!.\nAs the Compass may not work correctly on your device, you should not use its Bearing value.", activity.getApplicationContext());
				}
			} else {
				// An out-of-range reading has already replaced magnetValues above, but it does not
				// set newMagnetEvent, so on its own it triggers no heading update.
				activity.addMagneticHistory(magnetValues);
				newMagnetEvent = true;
				lastTimestamp = event.timestamp;
			}
		}

		if (newMagnetEvent || newAccelEvent) {
			// No heading can be computed until each sensor has delivered at least one sample.
			if (accelValues != null && magnetValues != null) {
				float[] temp = new float[9];
				float[] R = new float[9];
				//Load rotation matrix into R
				if (SensorManager.getRotationMatrix(R, temp, accelValues, magnetValues)) {
					float[] values = new float[3];
					SensorManager.getOrientation(R, values);
					activity.lastSensorHeading = values[0];

					// The azimuth is in radians from -π to π; for example, -0.5 rad is -28.6°,
					// becomes 331.4° after the wrap, and rounds to 331.
					activity.rawHeading = (float)Math.toDegrees(activity.lastSensorHeading);
					if (activity.rawHeading < 0) {
						activity.rawHeading += 360.0f;
					}
					activity.sensorHeading = (int) (activity.rawHeading + 0.5f);


					activity.addBearingHistory(activity.sensorHeading);
				}
			}
		}

		if (newMagnetEvent || newAccelEvent) {
			// ACTUALLY SET THE COMPASS:

			int heading = (int) (activity.rawHeading + 0.5f);

			// The display rotation offset is added and wrapped back into 0–359; for example, a raw
			// 300 with ROTATION_90 gives 390, which wraps to 30.
			int orientation = activity.display.getOrientation();
			if (orientation == Surface.ROTATION_0) {
				// No change
			} else if (orientation == Surface.ROTATION_90) {
				heading += 90;
			} else if (orientation == Surface.ROTATION_180) {
				heading += 180;
			} else if (orientation == Surface.ROTATION_270) {
				heading += 270;
			}
			if (heading < 0) {
				heading += 360;
			} else if (heading >= 360) {
				heading -= 360;
			}
			// This overwrites the unrotated value stored in sensorHeading a few lines earlier.
			activity.sensorHeading = heading;

			activity.heading = activity.smoothHeading(activity.sensorHeading);

			activity.compassText.setText(" " + (int) activity.heading + " Deg M");
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
