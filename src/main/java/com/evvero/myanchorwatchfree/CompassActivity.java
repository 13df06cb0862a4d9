/*
 * Shows a compass screen that reads the accelerometer and magnetometer while it is in the
 * foreground, and lets the user store the current heading as the anchor bearing. onCreate looks up
 * both sensors and the views. onResume registers the single shared listener for both sensors and
 * onPause unregisters it, so readings arrive only between those two calls. Helper methods keep
 * rolling windows of the last ten readings and bearings, damp heading changes across the 0/360
 * seam, and low-pass filter sensor vectors with a coefficient taken from the settings. The save
 * button applies the rounded magnetic variation to the heading field and commits the resulting
 * true bearing to the default preferences.
 */
package com.evvero.myanchorwatchfree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class CompassActivity extends Activity implements OnClickListener 
{
    // Sensor Listener, takes data from two sensors.
    private SensorEventListener sensorListener = new CompassSensorListener(this);
    
    /**
     * Rolling buffers capped at ten entries by the add methods below. They are only created in
     * onCreate, so nothing may be added to them before that.
     */
    List<float[]> accelHistory;
    List<float[]> magneticHistory;
    List<Integer> bearingHistory;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

	/**
	 * heading is the magnetic value that onClick saves. smoothedHeading is the running state that
	 * smoothHeading reads and overwrites on every call.
	 */
	int sensorHeading;
    float heading = 0;
	float smoothedHeading = 0;
	float lastSensorHeading;
	float maxRange = 0;
	float rawHeading;
    /**
     * Set in onCreate and checked in onResume, which closes the screen when either sensor is
     * missing.
     */
    private boolean hasCompassSensor = true;

	int outOfRangeCount = 0;
    Button saveBearingButton;
    TextView compassText;
    Display display;
	
	//--------------------------------------------------------------------------
	// Keep the last 10 magnetic field readings.
	void addMagneticHistory(float[] values) {
	    // Stores the array reference itself rather than a copy. Removing index 0 drops the oldest
	    // entry, so the list stays in arrival order.
	    magneticHistory.add(values);
	    if (magneticHistory.size() > 10) {
	        magneticHistory.remove(0);
	    }
	}

	//--------------------------------------------------------------------------
	// Keep the last 10 accelerometer readings.
	void addAccelHistory(float[] values) {
	    accelHistory.add(values);
	    if (accelHistory.size() > 10) {
	        accelHistory.remove(0);
	    }
	}

	//--------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
	    if(v.getId() == R.id.save_bearing) {
	        // The cast truncates the heading toward zero, so 350.7 becomes 350.
	        int magneticBearing = (int) heading;
	        float f = Prefs.getMagneticVariation(getApplicationContext());
	        // Rounds the variation half away from zero before adding it. For example, heading
	        // 350.7 with variation -12.4 gives (int)(-12.9) = -12, so the true bearing is 338.
	        int trueBearing = (int) (f>0 ? f+.5f : f-.5f) + magneticBearing;
	        // Keep the true bearing within 0..359
	        trueBearing = ((trueBearing % 360) + 360) % 360;
	        // Save the bearing
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    SharedPreferences.Editor editor = prefs.edit();
		    // This literal is the same key as Prefs.ANCHOR_PROJECT_BEARING.
		    // getAnchorProjectBearing reads it back as -1 unless the value lies in 0..359, which
		    // the normalisation above guarantees.
		    editor.putString("anchor_project_bearing", Integer.toString(trueBearing));
		    editor.commit();
	        showToast("Bearing Saved:" 
	                + "\n =" + magneticBearing + " Deg M" 
	                + "\n =" + trueBearing + " Deg T", getApplicationContext());
	    }
		
	}
	
	//--------------------------------------------------------------------------
	// Keep the last 10 bearings.
	void addBearingHistory(int bearing) {
	    bearingHistory.add(Integer.valueOf(bearing));
	    if (bearingHistory.size() > 10) {
	        bearingHistory.remove(0);
	    }
	}

	//--------------------------------------------------------------------------
	// Smooth the heading: small changes are damped, large jumps are taken directly.
	// Handles the wrap-around at 0/360 degrees.
	float smoothHeading(float newHeading) {
	    // Differences under 180 degrees are compared directly. Differences of exactly 30 or less
	    // are damped to a tenth of the step: smoothed 100 and new 110 give 101. Larger steps are
	    // taken at once: new 150 gives 150.
	    if (Math.abs(newHeading - smoothedHeading) < 180.0F) {
	        if (!(Math.abs(newHeading - smoothedHeading) > 30.0F)) {
	            newHeading = (newHeading - smoothedHeading) * 0.1F + smoothedHeading;
	        }
	        smoothedHeading = newHeading;
	    } else {
	        // Differences of 180 or more mean the short way round crosses 0/360, so the angular
	        // gap used is 360 minus diff.
	        double diff = Math.abs(newHeading - smoothedHeading);
	        // A gap of 30 or less across the seam is damped by a tenth; a wider gap jumps straight
	        // to the new value.
	        if (!(360.0 - diff > 30.0)) {
	            if (!(smoothedHeading > newHeading)) {
	                // Moves backward across north. With smoothed 5 and new 355: (5 - 10 * 0.1 +
	                // 360) % 360 = 4.
	                smoothedHeading = (smoothedHeading
	                        - (360.0F - newHeading + smoothedHeading) % 360.0F * 0.1F + 360.0F) % 360.0F;
	            } else {
	                // Moves forward across north. With smoothed 355 and new 5: (10 * 0.1 + 355 +
	                // 360) % 360 = 356.
	                smoothedHeading = ((newHeading + 360.0F - smoothedHeading) % 360.0F * 0.1F
	                        + smoothedHeading + 360.0F) % 360.0F;
	            }
	        } else {
	            smoothedHeading = newHeading;
	        }
	    }
	    // Only the returned value is folded to 0. The stored smoothedHeading keeps 360 if it
	    // reached it.
	    return smoothedHeading >= 360.0F ? 0.0F : smoothedHeading;
	}

	//--------------------------------------------------------------------------
    public void showToast(CharSequence msg, Context context) {
		int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
    	toast.show();
    }

    //--------------------------------------------------------------------------
    // perform simple Low Pass filtering
    protected float[] lowPassFilter( float[] input, float[] output ) 
    {
        // The preference is read on every call, so a changed damping factor takes effect on the
        // next reading. The factor is always within 0..1.
        float lpfCoefficient = Prefs.getCompassDampingFactor(getApplicationContext());
        // With no previous output, the input array itself is returned, so the caller can keep it
        // as the filter state for the next call.
        if ( output == null ) 
        	return input;
        
        for ( int i=0; i<input.length; i++ ) {
            // Updates the output array in place, moving each component by the coefficient's
            // fraction of the gap. With coefficient 0.5, output 10 and input 20, the result is 15.
            // A coefficient of 0 freezes the output; 1 follows the input exactly.
            output[i] = output[i] + lpfCoefficient * (input[i] - output[i]);
        }
        return output;
    }
    
	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.newcompassview);

        // Get an instance of the SensorManager
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
 
        // Find the sensors we need
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
         
        // hasCompassSensor is false if the service or either sensor is unavailable. maxRange is
        // only read from the magnetometer when both sensors exist.
        if (sensorManager == null 
        		|| accelerometer == null || magnetometer == null) {
            hasCompassSensor = false;
        } else {
            hasCompassSensor = true;
            maxRange = magnetometer.getMaximumRange();
        }
        
        // Allocate texts etc
        compassText = ((TextView)findViewById(R.id.gps_compass));

		accelHistory = new ArrayList<float[]>(10);
		magneticHistory = new ArrayList<float[]>(10);
		bearingHistory = new ArrayList<Integer>(10);

		accelHistory.clear();
		magneticHistory.clear();
        bearingHistory.clear();
		outOfRangeCount = 0;
	    
	    // Set the save bearing button
	    saveBearingButton = (Button)findViewById(R.id.save_bearing);
	    saveBearingButton.setOnClickListener(this);
	    
	    display = this.getWindow().getWindowManager().getDefaultDisplay();
	    // Look up the AdView as a resource and load a request.
	    AdView adView = (AdView)this.findViewById(R.id.adView);
	    adView.loadAd(new AdRequest.Builder().build());
    }
  
	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
    @Override
    protected void onDestroy()
    {
        // Any exception from looking up or destroying the ad view is swallowed, so super.onDestroy
        // still runs.
        try {
            AdView adView = (AdView)this.findViewById(R.id.adView);
            adView.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
	//--------------------------------------------------------------------------

	@Override
    protected void onPause() {
        super.onPause();
        // Removes the listener from both sensors at once, so no readings are delivered while the
        // screen is paused.
        sensorManager.unregisterListener(sensorListener);
        AdView adView = (AdView)this.findViewById(R.id.adView);
        adView.pause();
    }
    
	//--------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        // finish only schedules closing; execution continues to the registration lines below.
        if(!hasCompassSensor) {
            showToast("Your device does not seem to have a Compass Sensor!", this.getApplicationContext());
            this.finish();
        }
        
        // Both sensors feed the same listener object at the normal delivery rate. This
        // registration is undone in onPause.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL );
        sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL );
        AdView adView = (AdView)this.findViewById(R.id.adView);
        adView.resume();
    }

}
