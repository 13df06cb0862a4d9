/*
 * Detects shakes from a three-axis sensor. Each event's summed axes are compared with the previous
 * sample, and large changes are added to ShakeSensor.shakeForce. When that total exceeds
 * ShakeSensor.range, a toast is shown through the ServiceCallbackAdapter stored in
 * ShakeSensor.callback. In shake mode 1 it also silences the alarm or clears the trigger.
 * Thresholds and the running count are static fields shared with ShakeSensor.
 */
package com.evvero.myanchorwatchfree;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class ShakeDetector implements SensorEventListener {

    private long previousTimestamp = 0;
    private long currentTimestamp = 0;
    private long elapsedTime = 0;
    private float accelX,accelY,accelZ = 0;
    private float prevAccelX,prevAccelY,prevAccelZ = 0;
    private float accelDelta = 0.0f;

    public void onSensorChanged(SensorEvent event) {

    	currentTimestamp = event.timestamp;
    	accelX = event.values[0];
    	accelY = event.values[1];
    	accelZ = event.values[2];

    	// set up acceleration difference between samples
    	if(previousTimestamp == 0)
    	{
    		previousTimestamp = currentTimestamp;
    		prevAccelX = accelX;
    		prevAccelY = accelY;
    		prevAccelZ = accelZ;
    	}
    	else
    	{
    		elapsedTime = currentTimestamp - previousTimestamp;

    		if(elapsedTime > 0)
    		{
    			// The change in the sum of the three axes, not in the vector length. For example,
    			// going from (0, 0, 9.8) to (3, 1, 9.8) gives 4.0.
    			accelDelta = Math.abs((accelX + accelY + accelZ) - prevAccelX - prevAccelY - prevAccelZ);

    			if(accelDelta > ShakeSensor.threshold) {

    				// Each large sample adds its delta minus 10, so deltas under 10 lower the
    				// count. For example, 14 adds 4.
    				ShakeSensor.shakeForce+= accelDelta;
    				ShakeSensor.shakeForce = ShakeSensor.shakeForce - 10;

    				if(ShakeSensor.shakeForce > ShakeSensor.range) {
    					// act on this
    					ServiceCallbackAdapter handler = (ServiceCallbackAdapter) ShakeSensor.callback;
    					Context context = handler.service.getApplicationContext();
    					handler.service.showToast("\nShake registered!\n");
    					if(Prefs.getListShaking(context) == 1) {
    						if(handler.service.isAlarmActive()) {
    							handler.service.stopAlarm();
    						}
    						else if(ShakeSensor.isTriggered()) {
    							ShakeSensor.clearTrigger();
    						}
    					}
    					// Reset after acting, so another full burst is needed before the next
    					// shake counts.
    					ShakeSensor.shakeForce = 0;
    				}
    			}

    			// update previous values for next sampling
    			prevAccelX = accelX;
    			prevAccelY = accelY;
    			prevAccelZ = accelZ;

    			previousTimestamp = currentTimestamp;//This sets up timestamp for next compare

    		}//diff with last time
    	}//this is not 1st evaluation
    }//onSensorChanged()

    public void onAccuracyChanged(Sensor sensor, int accuracy) {}    
  }//end class ShakeDetector
