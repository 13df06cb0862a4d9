/*
 * Shows and edits the anchor-watch settings: the drift limit, the left and right alarm sector
 * bearings, and a distance and bearing to a projected anchor point. onCreate reads each value from
 * Prefs into its text field and wires the three buttons to onClick. The buttons reset to defaults
 * after a confirmation dialog, validate and save the fields, or open the Prefs screen. Lifecycle
 * methods pause, resume and destroy the banner ad. A broadcast receiver, registered in onCreate
 * and removed in onDestroy, lets another part of the app close this page.
 */
package com.evvero.myanchorwatchfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingsActivity extends Activity implements View.OnClickListener
{
	/**
	 * Set while the instance is built, so it is the activity itself and not the application
	 * context.
	 */
	Context context = this;

	TextView driftLimitView;
	TextView leftSectorView;
	TextView rightSectorView;
	TextView distanceView;
	TextView bearingView;
	private Button resetButton;
	private Button saveButton;
	private Button openPrefsButton;
	
	/**
	 * Stays null until the reset button is pressed; onPause cancels it inside a try, so the null
	 * case is absorbed there.
	 */
	private AlertDialog resetDialog;

	// Text that is not an int, such as a lone minus sign or a number too large, gives -1, which
	// the checks on save reject as an error.
	private static int parseField(String text)
	{
		// A typed negative such as "-5" parses to -5 and fails the same checks as unparseable
		// text; "12" gives 12.
		try {return Integer.valueOf(text);}
		catch (NumberFormatException e) {return -1;}
	}

	// restore the default settings and refresh the displayed values
	void resetToDefaults()
	{
		//default drift limit depends on the distance units
		if(Prefs.getListUnits(context) == 1)
		{
			// Units value 1 is the case that SwingView converts to feet.
			Prefs.setDriftLimit(context, "90");
		}
		else
		{
			Prefs.setDriftLimit(context, "30");
		}
		// The sectors and the projection default to 0, which the fields then show as "0", not
		// blank.
		Prefs.setAlarmSectorLeft(context, "0");
		Prefs.setAlarmSectorRight(context, "0");
		Prefs.setAnchorProjectDistance(context, "0");
		Prefs.setAnchorProjectBearing(context, "0");
		
	    // A stored value that is not a number is shown as -1, which getDriftLimit returns for it.
	    String driftLimit = Integer.toString(Prefs.getDriftLimit(context));
	    driftLimitView.setText(driftLimit);
	    
	    // A negative stored value leaves the field blank; the drift limit above has no such check
	    // and shows the number as it is.
	    String leftSector ="";
	    Integer leftSectorInt =  Prefs.getAlarmSectorLeft(context);
	    if(leftSectorInt >=0){leftSector = leftSectorInt.toString();}
	    leftSectorView.setText(leftSector);
	    
	    String rightSector ="";
	    Integer rightSectorInt =  Prefs.getAlarmSectorRight(context);
	    if(rightSectorInt >=0){rightSector = rightSectorInt.toString();}
	    rightSectorView.setText(rightSector);

	    String distance="";
	    Integer distanceInt =  Prefs.getAnchorProjectDistance(context);
	    if(distanceInt >=0){distance = distanceInt.toString();}
	    distanceView.setText(distance);
	
	    String bearing="";
	    Integer bearingInt =  Prefs.getAnchorProjectBearing(context);
	    if(bearingInt >=0){bearing = bearingInt.toString();}
	    bearingView.setText(bearing);
	}
	
    @Override
    public void onClick(View v) 
    {
    	
	    // Saves write through the application context, while the dialog below needs the activity
	    // as its context.
	    Context appContext = getApplicationContext();
		int viewId = v.getId();
		
		switch (viewId)
		{
			case R.id.left_button:
			{
				// Reset only asks for confirmation here; the YES listener receives this activity
				// and handles the confirmed reset.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Do you Really want to Reset All of these Settings to their Default Values?");
				builder.setTitle("Reset All?");
				builder.setCancelable(true);
				builder.setPositiveButton("YES", new ResetConfirmListener(this));
				builder.setNegativeButton("Cancel", new ExitCancelListener(this));
				builder.create();
				// The shown dialog is kept so that onPause can cancel it if the page goes to the
				// background.
				this.resetDialog = builder.show();
				break;
			}
			
			case R.id.middle_button:
			{

				//check for errors
				boolean errDist=false;
				boolean errBear=false;
				
				//check drift limit
				String maxDriftLimit = driftLimitView.getText().toString();
				// Empty, non-numeric or negative text sets errDist; 0 is accepted as a limit.
				if(maxDriftLimit == null || maxDriftLimit.equals("") || parseField(maxDriftLimit)<0)
				{
					errDist = true;
				}
				else
				{
					Prefs.setDriftLimit(appContext, maxDriftLimit);
				}		
				
				
				//check Left sector
				String leftSectorString = leftSectorView.getText().toString();
				// Each field is checked and written on its own, so a valid field is stored even
				// when another field fails and "NOT SAVED!" is shown. A blank sector is stored as
				// "0".
				if(leftSectorString == null || leftSectorString.equals(""))
				{
					//no error
					Prefs.setAlarmSectorLeft(appContext,"0");
					
				}
				else
				{
					Integer leftSectorInt = parseField(leftSectorString); 
					// Accepts 0 to 359; "360" is rejected and "359" is stored.
					if(leftSectorInt<0 || leftSectorInt>=360)
					{
						errBear = true;
					}
					else
					{
						Prefs.setAlarmSectorLeft(appContext, leftSectorString);
					}
				}
				
				//check Right sector
				String rightSectorString = rightSectorView.getText().toString();
				if(rightSectorString == null || rightSectorString.equals(""))
				{
					//no error
					Prefs.setAlarmSectorRight(appContext,"0");
					
				}
				else
				{
					Integer rightSectorInt = parseField(rightSectorString); 
					if(rightSectorInt<0 || rightSectorInt>=360)
					{
						errBear = true;
					}
					else
					{
						Prefs.setAlarmSectorRight(appContext, rightSectorString);
					}
				}
				
				//distance to anchor projection
				String distanceString = distanceView.getText().toString();
				if(distanceString == null || distanceString.equals(""))
				{
					//no error
					Prefs.setAnchorProjectDistance(appContext,"0");
					
				}
				else
				{
					Integer distInt = parseField(distanceString); 
					// Distance has only a lower bound of 0, so any large value that still fits in
					// an int is accepted.
					if(distInt<0 )
					{
						errDist = true;
					}
					else
					{
						Prefs.setAnchorProjectDistance(appContext, distanceString);
					}
				}
				
				
				//bearing to anchor projection
				String bearingString = bearingView.getText().toString();
				if(bearingString == null || bearingString.equals(""))
				{
					//no error
					Prefs.setAnchorProjectBearing(appContext,"0");
					
				}
				else
				{
					Integer bearInt = parseField(bearingString); 
					if(bearInt<0 || bearInt>=360)
					{
						errBear = true;
					}
					else
					{
						Prefs.setAnchorProjectBearing(appContext, bearingString);
					}
				}
				
				
				
				// Both flags can be set at once. For example, bearing "400" with distance "-1"
				// gives the bearing error, the distance error, then "NOT SAVED!" and the closing
				// hint, for four toasts in all.
				if(errBear){showToast("ERROR!\n\nBearing must be >= 0 and < 360.");}
				if(errDist){showToast("ERROR!\n\nDistance must be >= 0.");}
				if(errBear || errDist){showToast("NOT SAVED!");}
				else{showToast("SUCCESSFULLY SAVED!");}
				showToast("DONE?\n\nUse Device's BACK-KEY to Close Page.");
				
				break;
			}
			
			case R.id.right_button:
			{
				// Prefs is started as an activity, so it must be declared as one for this call to
				// work.
				Intent prefsIntent = new Intent(this, Prefs.class);
				startActivity(prefsIntent);
				break;
			}
		}
				
    }
    
/**
 * Created with the instance so the same object can be passed both to registerReceiver and to
 * unregisterReceiver.
 */
public BroadcastReceiver terminateReceiver = new ActivityCloseReceiver(this);
    
    public void showToast(CharSequence text)
    {
		
	    Context appContext = getApplicationContext();
		
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(appContext, text, duration);
		toast.show();
    }

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
	    super.onCreate(savedInstanceState);
	    // The layout must contain every id looked up below; otherwise findViewById returns null
	    // and the next call on that view throws.
	    setContentView(R.layout.settingsview);
		this.resetButton = (Button) findViewById(R.id.left_button);
		this.saveButton = (Button) findViewById(R.id.middle_button);
		this.openPrefsButton = (Button) findViewById(R.id.right_button);
		resetButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		openPrefsButton.setOnClickListener(this);
		
	    // The button text colour comes from a preference and is applied once, at creation.
	    if(Prefs.isButtonTextColorBlack(this))
	    {
	    	//black button text
			resetButton.setTextColor(Color.BLACK);
			saveButton.setTextColor(Color.BLACK);
			openPrefsButton.setTextColor(Color.BLACK);
	    }
	    else
	    {
	    	//white button text
			resetButton.setTextColor(Color.WHITE);
			saveButton.setTextColor(Color.WHITE);
			openPrefsButton.setTextColor(Color.WHITE);
	    }
	    	    		
	    driftLimitView = (TextView)findViewById(R.id.max_drift_limit);	    
	    leftSectorView = (TextView)findViewById(R.id.left_sector);
	    rightSectorView = (TextView)findViewById(R.id.right_sector);
	    distanceView = (TextView)findViewById(R.id.distance_to_anchor);
	    bearingView = (TextView)findViewById(R.id.bearing_to_anchor);
	    
	    // The display logic repeats the refresh in resetToDefaults, but reads through this
	    // activity.
	    String driftLimit = Integer.toString(Prefs.getDriftLimit(this));
	    driftLimitView.setText(driftLimit);
	    
	    String leftSector ="";
	    Integer leftSectorInt =  Prefs.getAlarmSectorLeft(this);
	    if(leftSectorInt >=0){leftSector = leftSectorInt.toString();}
	    leftSectorView.setText(leftSector);
	    
	    String rightSector ="";
	    Integer rightSectorInt =  Prefs.getAlarmSectorRight(this);
	    if(rightSectorInt >=0){rightSector = rightSectorInt.toString();}
	    rightSectorView.setText(rightSector);

	    String distance="";
	    Integer distanceInt =  Prefs.getAnchorProjectDistance(this);
	    if(distanceInt >=0){distance = distanceInt.toString();}
	    distanceView.setText(distance);
	
	    String bearing="";
	    Integer bearingInt =  Prefs.getAnchorProjectBearing(this);
	    if(bearingInt >=0){bearing = bearingInt.toString();}
	    bearingView.setText(bearing);

	    
	    
	    // The banner ad loads once per creation; onPause, onResume and onDestroy look the view up
	    // again by id.
	    AdView adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest request = new AdRequest.Builder()
			  .build();
	    adView.loadAd(request);

	    // register the receiver which lets the anchor timer
	    // terminate this activity
	    IntentFilter filter= new IntentFilter();
	    // Only broadcasts with exactly this action string reach terminateReceiver.
	    filter.addAction("mawffa_anchor_attention_terminate");
	    registerReceiver(this.terminateReceiver, filter);
    }

	@Override
    public void onDestroy() 
    {
		try{
			// Wrapped in a try because unregisterReceiver throws when the receiver is not
			// registered, and teardown must still reach super.onDestroy.
			unregisterReceiver(terminateReceiver);
		}
		catch(Exception ex){}  // ignore
	    
		try{
		    AdView adView = (AdView)this.findViewById(R.id.adView);
		    adView.destroy();
		}
		catch(Exception e){}  // ignore
		
	    super.onDestroy();
    }

	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			// Cancelling here keeps the reset dialog from staying attached to a page that has gone
			// to the background.
			this.resetDialog.cancel(); //if it's shown that is!
		}
		catch(Exception e){} // maybe it didn't exist
		
	    AdView adView = (AdView)this.findViewById(R.id.adView);
	    // Paired with resume in onResume, so the ad is paused only while the page is not in the
	    // foreground.
	    adView.pause();
	   
	}

	@Override
	public void onResume()
	{
		super.onResume();

	    AdView adView = (AdView)this.findViewById(R.id.adView);
	    adView.resume();
	    
	}

}
