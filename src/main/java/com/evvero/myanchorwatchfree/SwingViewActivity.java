/*
 * Drives the anchor swing screen. It starts and binds MyAnchorWatchService, then redraws the
 * SwingView from the service's anchor, current position, accuracy and GPS status each time
 * updateDisplay runs. Display state goes through static fields of SwingView and of this class
 * (history, anchor coordinates, appContext), which the view reads after invalidate. The Set Anchor
 * button opens confirmation dialogs whose listener objects call back into the service. Receivers
 * and the service connection are given this activity at construction, and calls into the service
 * are guarded by isBound.
 */
package com.evvero.myanchorwatchfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class SwingViewActivity extends Activity
	implements View.OnClickListener, View.OnLongClickListener {
	
	/**
	 * Checked before anchorService is used in onClick, updateDisplay, updateStatusMessaging and
	 * the permission results; onStop and onDestroy clear it right after unbinding.
	 */
	boolean isBound = false;

	MyAnchorWatchService anchorService;
	
	/**
	 * Passed to bindService in onStart and to unbindService in onStop or onDestroy; it is built
	 * with this activity.
	 */
	private ServiceConnection serviceConnection = new SwingViewServiceConnection(this);
	
	/**
	 * Registered for the attention action on every onResume and removed in onStop, but only while
	 * bound.
	 */
	public BroadcastReceiver attentionReceiver = new SwingViewUpdateReceiver(this);
	/**
	 * Registered once in onCreate and removed only in onDestroy, so it keeps receiving the
	 * terminate action while the activity is stopped.
	 */
	public BroadcastReceiver terminateReceiver = new SwingViewCloseReceiver(this);
	
	Button anchorButton;
	Button anchorLabelButton;
	Button swingViewButton;
	Button rightButton;
	View swingView;
	/**
	 * Holds this activity itself, not the application context; it is set in onCreate and read by
	 * static code such as applySettings.
	 */
	static Context appContext;
	public static Context getAppContext() {return appContext;}
	private AlertDialog alertDialog; 
    /**
     * Reloaded from Prefs on each onResume; when false, updateDisplay leaves history empty.
     */
    private boolean keepHistory = true;
    /**
     * Loaded from Prefs, incremented and written back in onResume, so it counts resumes across
     * runs rather than launches of this instance.
     */
    private int launchCount = 0;
    /**
     * Set when onResume runs before the service is bound, which means updateStatusMessaging was
     * skipped for that resume.
     */
    boolean pendingResume = false;
    /**
     * Set by updateDisplay from the service's position count, and only while keepHistory is true.
     */
    public static int historyCount;
    /**
     * Track points copied from the service for SwingView to read through historyAt; it is created
     * in onCreate and must exist before either is used.
     */
    public static List history;
    
    // last known anchor position
    public static double anchorLatitude,anchorLongitude;
    
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		// The service is started, not only bound, so it keeps running after unbindService; onStart
		// sends the same intent and extra.
		Intent i = new Intent(this, MyAnchorWatchService.class);
        i.putExtra("StartedByActivity", 2);
        
        // From API 26 an app may not start a plain background service, so the foreground variant
        // is used; the service is then expected to call startForeground promptly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(i);
        }
        
        else {
            this.startService(i);
        }
        
		setContentView(R.layout.newswingview);

      anchorButton = (Button)findViewById(R.id.set_anchor); 
	  anchorLabelButton = (Button)findViewById(R.id.set_anchor); 
      swingViewButton = (Button)findViewById(R.id.swing_view_button);
	  rightButton = (Button)findViewById(R.id.right_button);
      // Cast to SwingView but stored as a plain View, since only invalidate is called on it here.
      swingView = (SwingView)findViewById(R.id.swing_view_page);
      
      anchorButton.setOnClickListener(this);
	  anchorLabelButton.setOnClickListener(this);
      swingViewButton.setOnClickListener(this);
      rightButton.setOnClickListener(this);
      // Only swing_view_button has a long-press handler; it opens the anchor on a map.
      swingViewButton.setOnLongClickListener(this);
      
      IntentFilter iflt = new IntentFilter();
      iflt.addAction("mawffa_anchor_attention_terminate");
      // This receiver is registered here rather than in onResume so the terminate action is still
      // heard while the screen is stopped.
      this.registerReceiver(this.terminateReceiver, iflt);
       
      // A new list on every onCreate; the capacity of 4000 only pre-sizes it and does not limit
      // it.
      history = new ArrayList(4000);
      pendingResume = false;
      // Must be set before applySettings or updateDisplay read Prefs through appContext.
      appContext = this; 
      
	  MobileAds.initialize(this, new AdInitListener(this));
	  AdView mAdView = (AdView) findViewById(R.id.adView);
	  AdRequest adRequest = new AdRequest.Builder().build();
	  mAdView.loadAd(adRequest);
	} //onCreate()


	public void onClick(View vw) {
		int viewId = vw.getId();
		
        // Both middle_button and swing_view_button switch to MyAnchorWatchActivity and finish this
        // one, so Back does not return here.
        switch(viewId) {
        	case R.id.middle_button:  
			case R.id.swing_view_button:
			Intent i1 = new Intent(this, MyAnchorWatchActivity.class);    
        	startActivity(i1);
        	finish();
        	break;
        	
        	case R.id.right_button: 
        		// Open Settings screen
            		Intent i = new Intent(this, SettingsActivity.class); 
            		startActivity(i);
        	break;
        	
			case R.id.set_anchor:
				// Alarm is active 
				if(isBound && anchorService.isAlarmActive()) {
					anchorService.stopAlarm();
					anchorButton.setText("Set Anchor");
					if(!Prefs.isButtonTextColorBlack(this)) 
						anchorLabelButton.setTextColor(Color.WHITE);// white
					else
						anchorLabelButton.setTextColor(Color.BLACK);//black
				} else {
					// Projection is offered only when bound, a current position exists, distance
					// is above 0 and bearing is in 0..359. For example, distance 30 with bearing
					// 200 shows the dialog, while bearing 360 or distance 0 falls through to the
					// plain set-anchor path.
					boolean isProjectPossible = false;
					int distance = 0;
					int bearing = 0;

					if (isBound) {
						isProjectPossible = true;

						distance = Prefs.getAnchorProjectDistance(appContext);
						bearing = Prefs.getAnchorProjectBearing(appContext);

						// A latitude or longitude of exactly 0.0 is taken to mean there is no
						// position yet.
						if (anchorService.getCurrentLat() == 0.0 || anchorService.getCurrentLon() == 0.0) {
							isProjectPossible = false;
						} else {
							if (distance <= 0 || bearing < 0 || bearing >= 360)
								isProjectPossible = false;
						}
					}

					if (isProjectPossible) {
						String qs = "If you want to Set the Anchor Position given by\n"
								+ "Distance: " + Integer.toString(distance) + " and\n"
								+ "Bearing : " + Integer.toString(bearing) + " \ufffdT,\n"
								+ "then click on 'Yes'.\n\n"
								+ "If you want to set it to the Boat Position anyway, \n"
								+ "then click on 'Boat'.\n\n"
								+ "If you do NOT want to Set the Anchor now,\n"
								+ "then click on 'Cancel'";
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(qs);
						builder.setTitle("Set Anchor by Projection?");
						builder.setCancelable(true);
						// The Yes listener carries the distance and bearing read above, so later
						// changes in Prefs do not affect this choice.
						builder.setPositiveButton("Yes", new ProjectionYesListener(this,distance, bearing));
						builder.setNeutralButton("Boat", new SwingViewSetAnchorClickListener(this));
						builder.setNegativeButton("Cancel",new SwingViewDismissListener(this));
						builder.create();
						// The reference is kept so that onPause can cancel the dialog; each new
						// dialog replaces the previous reference.
						alertDialog = builder.show();
					}
					// Reached when projection is not possible. With a GPS fix the user is asked to
					// confirm; without a fix, a stored position with poor accuracy also asks for
					// confirmation, and a good one sets the anchor at once.
					if(isBound && !isProjectPossible) {
						String temp = "";
						boolean goodXY = false;
						if(anchorService.isGpsFix()) {
							temp = "Are you sure?\n\n(The current anchor position will be lost.)";
							showYesCancelDialog("Set Anchor", temp);
						} else {
							// The position counts as usable if either coordinate is nonzero.
							if(anchorService.getCurrentLat() != 0.0 || anchorService.getCurrentLon() != 0.0)  {
								goodXY = true;
							}
							if(!goodXY)
								showOkDialog("Set Anchor", "You cannot set the anchor yet.\n\n" +
			    						 		"(There is still no valid GPS position fix.)");
							else {
								// An accuracy of exactly 0.0 is treated as unknown. For example,
								// 35.0 or 0.0 asks for confirmation, while 8.0 sets the anchor
								// straight away.
								if(anchorService.getAccuracy() > 20.0f || anchorService.getAccuracy() == 0.0f) {
									temp = "Are you sure?\n\n(As the current GPS position accuracy is " +
											 "not particularly good, you are adviced to press Cancel " +
											 "and wait until it shows a small(er) value.)";
										showYesCancelDialog("Set Anchor", temp);
								}
								else {
									anchorService.setAnchor();
									// Drops the local track copy of the old anchor; the next
									// updateDisplay refills it from the service.
									history.clear();
									showToast("\nUse volume keys to set alarm level.\n",getApplicationContext());
								}
							}
						}
					}
				}
				break;
	
			default: 
					break;		
		} // end switch
		
	} // end onClick()


	// Applies the current settings to the service and the swing view
	static void applySettings(SwingViewActivity activity) {

		// The argument is not 1, so this refresh never opens the GPS-disabled dialog.
		activity.updateDisplay(3);

		int updatePeriod = Prefs.getUpdatePeriod(activity.getApplicationContext());
		activity.anchorService.setUpdatePeriod(updatePeriod);

		int driftLimit = Prefs.getDriftLimit(activity.getApplicationContext());
		// Prefs returns -1 for a drift value it could not parse; 90 is used and the user is warned
		// on every apply until the value is fixed.
		if(driftLimit == -1) {
			driftLimit = 90;
			activity.showOkDialog("Incorrectly Set Max Drift",
					"The value of the Max Drift on the Settings page contains illegal character(s), " +
					"and MUST be corrected. Until that is done, a default value of 90 is used.");
		}
		int listUnits = Prefs.getListUnits(appContext);
		// A listUnits of 1 selects feet, anything else metres, so a limit of 90 is labelled "90
		// ft" or "90 m".
		SwingView.driftText = Integer.toString(driftLimit) + (listUnits == 1 ? " ft" : " m");

		// status check interval, 0 = on check
		int checkSeconds = activity.anchorService.getUpdatePeriod();
		String intervalText;
		// Maps seconds to a label: 0 gives "On Check", 1..59 gives seconds, and anything else
		// gives whole minutes by integer division. For example, 90 gives "1 min", 600 gives "10
		// min", and a negative value such as -5 gives "0 min".
		if(checkSeconds == 0) {
			intervalText = "On Check";
		}
		else if(checkSeconds > 0 && checkSeconds < 60) {
			intervalText = Integer.toString(checkSeconds) + " sec";
		}
		else {
			intervalText = Integer.toString(checkSeconds / 60) + " min";
		}
		SwingView.periodText = intervalText;

		int leftBearing = Prefs.getAlarmSectorLeft(activity.getApplicationContext());
		int rightBearing = Prefs.getAlarmSectorRight(activity.getApplicationContext());
		// -1 marks a bearing outside 0..359; it is replaced by 0 after the warning.
		if(leftBearing == -1) {
			activity.showOkDialog("Illegal Left Sector Bearing",
					"The value of the Left Alarm Sector Bearing on the Settings page is beyond the legal limit " +
					"(0 to 359 degrees), and MUST be corrected. Until that is done, a default value of 0 is used.");
			leftBearing = 0;
		}
		if(rightBearing == -1) {
			activity.showOkDialog("Illegal Right Sector Bearing",
					"The value of the Right Alarm Sector Bearing on the Settings page is beyond the legal limit " +
					"(0 to 359 degrees), and MUST be corrected. Until that is done, a default value of 0 is used.");
			rightBearing = 0;
		}
		// Both bearings at 0 switch the sector off and leave SwingView's previous bearing values
		// untouched.
		if(leftBearing == 0 && rightBearing == 0) {
			SwingView.setShowBearings(false);
		}
		else {
			SwingView.setShowBearings(true);
			SwingView.bearing1 = leftBearing;
			SwingView.bearing2 = rightBearing;
		}

		if(Prefs.isSendSmsAndEmailTestMsg(activity.getApplicationContext())) {
			activity.anchorService.testSmsAndEmail();
		}

		if(Prefs.isMakeAPhoneCallTest(activity.getApplicationContext())) {
			// Without CALL_PHONE, the permission is requested with code 44 and the test flag is
			// turned off; if the user grants it, onRequestPermissionsResult places the call.
			if(ContextCompat.checkSelfPermission(activity, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CALL_PHONE"},
						MyAnchorWatchActivity.REQUEST_PERMISSIONS_CALL_TEST_SEND);
				Prefs.setMakeAPhoneCallTest(activity.getApplicationContext(), false);
			}
			else if(activity.isBound) {
				activity.anchorService.makeTestCall();
			}
		}

		// The view's derived geometry is recomputed before the redraw so it uses the limits and
		// sector just set.
		SwingView.reset();
		activity.swingView.invalidate();
	}//applySettings()

	
	@Override
    protected void onStart() {  
		// BIND_AUTO_CREATE creates the service if needed; the start call that follows keeps it
		// alive once this activity unbinds in onStop.
		bindService(new Intent(this, MyAnchorWatchService.class), this.serviceConnection,
                     Context.BIND_AUTO_CREATE);
		Intent i = new Intent(this, MyAnchorWatchService.class);
        i.putExtra("StartedByActivity", 2);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(i);
        }
        
        else {
            this.startService(i);
        }
        
		super.onStart();
    }//onStart()
	
	
	// triggered when this activity is no longer visible.
	protected void onStop() {
		
		// The binding from onStart and the attention receiver from onResume are dropped even when
		// the service has not connected yet or has disconnected; the empty catches absorb the
		// exceptions thrown for a connection or receiver that is not held.
		try{ unbindService(this.serviceConnection);}
		catch(Exception e) {}
		isBound = false;

		try{ unregisterReceiver(this.attentionReceiver);}
		catch(Exception e) {}
	   super.onStop();
	}//onStop
	
	
	public void onDestroy() {   

    	// Repeats the onStop cleanup, which takes effect only if the activity is still bound at
    	// this point.
    	if(isBound) {
    		unbindService(serviceConnection);
    		isBound = false;

			try {
				unregisterReceiver(attentionReceiver);
			}
			catch(Exception e){}
    	}

		// Removes the receiver registered in onCreate; an exception from a receiver that is
		// already gone is ignored.
		try {
			unregisterReceiver(terminateReceiver);
		}
		catch(Exception e){}

		try {
			AdView mAdView = (AdView) findViewById(R.id.adView);
			mAdView.destroy();
		}
		catch(Exception e){}

		super.onDestroy();
    }//onDestroy()
	
	
	public void onPause() {

		super.onPause();

		// alertDialog is null until a dialog has been shown, and the catch also covers that case.
		try{ alertDialog.cancel();}
		catch(Exception e){}
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		mAdView.pause();
    }//onPause()
	
	
	public void onResume() {

		IntentFilter iflt = new IntentFilter();
		iflt.addAction("mawffa_anchor_attention");
		// Registered on every resume, so that updateDisplay calls arriving through the attention
		// action only happen while the screen is in front.
		this.registerReceiver(this.attentionReceiver,iflt);

		this.keepHistory = Prefs.isShowTrackHistory(this.getApplicationContext());

		// The dialog text comes from the string resources text1 and text2.
		if(Prefs.isAbcMode(this.getApplicationContext())) {

			String stat = (String)getResources().getText(R.string.text1);
			String advice = (String)getResources().getText(R.string.text2);
			showOkDialog(stat,advice);
		}

		// The counter advances only when isNotAbcMode reports false.
		if(!Prefs.isNotAbcMode(this.getApplicationContext()))  {
			this.launchCount = Prefs.getCheckCounter(this.getApplicationContext());
			this.launchCount++;
			Prefs.setCheckCounter(this.getApplicationContext(), launchCount);
		}
		// updateStatusMessaging needs the service; when it is not yet bound, pendingResume records
		// that this step was skipped.
		if(this.isBound) {
			this.updateStatusMessaging();
		}
		else {
			this.pendingResume = true;
		}
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		mAdView.resume();
		
		super.onResume();
    }//onResume()

	
	final void updateStatusMessaging() {
		
		if(!isBound)
			return;
		// Keeps the service's status timer in line with Prefs. If already running at the stored
		// interval, nothing changes. If running at another interval, it is stopped and restarted.
		// If not running, it is started. If messages are disabled, a running timer is stopped. For
		// example, Prefs 60 with the service at 30 restarts the timer.
		if(Prefs.isSendRegularStatusMessage(this.getApplicationContext())) {
			
			if(this.anchorService.isStatusTimerRunning()) {
				
				if(Prefs.getIntervalInMinutes(this.appContext) == 
						this.anchorService.getStatusPeriodMinutes())
					return;
				
				showToast("Continuing to Send Status Messages at Regular Intervals", 
						this.getApplicationContext());
				this.anchorService.stopStatusTimer();
			}
			else {
				showToast("Starting to Send Status Messages at Regular Intervals", 
						this.getApplicationContext());						
			}
			this.anchorService.startStatusTimer();
		}
		else {

			if(this.anchorService.isStatusTimerRunning()) {
				showToast("Stopping to Send Status Messages at Regular Intervals",
						this.getApplicationContext());	
				this.anchorService.stopStatusTimer();
			}  
		}
	}//updateStatusMessaging()
	
	
	/**
	 * Static so the service-side code and other contexts can show the same centred short toast.
	 */
	public static void showToast(CharSequence text, Context context) {
		
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}


	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		// Returning true is what makes the inflated menu appear.
		inflater.inflate(R.menu.menu,menu);
		
		return true;
	}//onCreateOptionsMenu()


	// This method is called once the menu is selected
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for items it handles and false otherwise, leaving unknown items to the
		// system.
		switch(item.getItemId()) 	{
			case R.id.exit: 
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Do you really want to quit?");
					builder.setTitle("EXIT");
					builder.setCancelable(true);
					builder.setPositiveButton("OK", new ExitOkListener(this));
					// The Cancel listener does nothing, and the dialog closes itself on the click.
					builder.setNegativeButton("Cancel",new ExitCancelListener(this));
					builder.create();
					alertDialog = builder.show();
					return true;
		
					
			case R.id.settings:
					// Prefs is started as an activity here, while right_button starts
					// SettingsActivity.
					Intent i2 = new Intent(this, Prefs.class); 
					startActivity(i2);
					return true;

			case R.id.full_version:
					// Opens the store listing with ACTION_VIEW; whatever app handles that URL is
					// chosen by the system.
					Intent intr = new Intent(Intent.ACTION_VIEW);
					intr.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.evvero.myanchorwatchfree"));
					startActivity(intr);
					return true;

			case R.id.about:
					this.showOkDialog((String)getResources().getText(R.string.about_string_heading),
					   	 (String)getResources().getText(R.string.about_string_text));
					return true;

			case R.id.help:
					// launch the help Activity
					Intent i3 = new Intent(this, HelpHtml.class); 
					startActivity(i3);
					return true;

				default:	
					return false;
		}//switch()
	}//onOptionsItemSelected()
	
	
	public boolean onLongClick(View view) 
	{	
		String temp = "";
        boolean valid = false;
        int viewId = view.getId();
        switch(viewId) {

        	case R.id.middle_button: 
        	case R.id.swing_view_button: 
        		// The map needs both a bound service and an active network that reports itself
        		// available and connected; the null check comes first, so the later calls are not
        		// made on a missing network.
        		if(isBound){
        			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            		valid =(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());            		
        		}
        		else
        			valid = false;
        		
        		if(valid) {
            		final Double aLat = anchorService.getAnchorLat();
            		final Double aLon = anchorService.getAnchorLon();	
            		
            		// Both anchor coordinates must be nonzero; an anchor that was never set reads
            		// as 0.0 and gives the "not yet" toast.
            		if((aLat != 0.0) && (aLon != 0.0)) {
		        		try {
				    		// Builds a geo URI with a labelled query and zoom 16. For example,
				    		// 55.5 and 12.1 give geo:55.5,12.1?q=55.5%2C12.1(Anchor)&z=16, because
				    		// Uri.encode escapes the comma but leaves parentheses intact.
				    		String uriString = "geo:" + aLat + "," + aLon;
				    		
				    		Uri u = Uri.parse(uriString + "?q=" + Uri.encode(aLat + "," + aLon + "(Anchor)")
				    				   + "&z=16");			
				    		Intent mapCall = new Intent(Intent.ACTION_VIEW,u);
				    		// Restricts the intent to one maps app; if that app is missing,
				    		// startActivity throws and the catch shows an error toast.
				    		mapCall.setPackage("com.google.android.apps.maps");	    	
				    		startActivity(mapCall);						
		        		} catch(Exception e){showToast("ERROR!\n\nCannot Show Map.",this);}
		        		return true;
            		}
            		else
            			temp = "ERROR!\n\nCannot Show Map yet.";
        		}
        		else
        			temp = "ERROR!\n\nCannot Show Map right now.\nNo Internet Access.";
        		
        		showToast(temp,this); 		
        }
		// Long presses are always reported as consumed, including on views with no case here.
		return true;
	}    	

	
	public void updateDisplay(int dialogFlag) {
    	
    	// Does nothing until bound, because every value below comes from the service.
    	if(!isBound) return;
    	
    	int filterStat = 0;//0=off   1=on   
    	
    	// low pass filter indicator
        if((Prefs.isUseLowPassFilter(getApplicationContext()) && 
        		(Prefs.getUpdatePeriod(getApplicationContext()) <= 60))) {
        	filterStat = 1;
        }
        
        // Manage GPS status messaging
        int iGpsStatus = anchorService.getGpsStatus();
        // Each known status sets the text and its colour; any unlisted code leaves the previous
        // text and colour on screen.
        switch(iGpsStatus)  {
        	
        	case 0: // Waiting
        		SwingView.statusTextPaint.setColor(Color.YELLOW);
        		SwingView.statusText = "WAITING";
        		if(filterStat == 0) SwingView.statusDetail = "";
        		else SwingView.statusDetail = "LPF";
        		break;
        	case 1: // Working       		
        		SwingView.statusTextPaint.setColor(Color.GREEN);
        		SwingView.statusText = "WORKING";
        		if(filterStat == 0) SwingView.statusDetail = "";
        		else SwingView.statusDetail = "LPF";
        		break;  
        	case 4: // Standby Mode		
        		SwingView.statusTextPaint.setColor(Color.YELLOW);
        		SwingView.statusText = "STANDBY";
        		if(filterStat == 0) SwingView.statusDetail = "";
        		else SwingView.statusDetail = "LPF";
        		break;
        	case 6: // No Service
        		SwingView.statusTextPaint.setColor(Color.MAGENTA);
        		SwingView.statusText = "NO SERVICE";
        		if(filterStat == 0) SwingView.statusDetail = "";
        		else SwingView.statusDetail = "LPF";
        		break;
        	case 10: // GPS disabled
        		SwingView.statusTextPaint.setColor(Color.RED);
        		SwingView.statusText = "DISABLED";
        		if(filterStat == 0) SwingView.statusDetail = "";
        		else SwingView.statusDetail = "LPF";
        		// The GPS-disabled prompt appears only when the caller passes 1; refreshes such as
        		// applySettings pass another value.
        		if(dialogFlag == 1) {
        			AlertDialog.Builder builder = new AlertDialog.Builder(this);
        			builder.setMessage("You need to Enable it to continue.");
        			builder.setTitle("The GPS is DISABLED");
        			builder.setCancelable(true);
        			builder.setPositiveButton("OK", new LocationSettingsClickListener(this));
        			builder.setNegativeButton("Cancel", new SwingViewCancelListener(this));
        			builder.create();
        			alertDialog = builder.show();
        			}
        		break;
        	case 12: // Timeout
        		SwingView.statusTextPaint.setColor(Color.RED);
        		SwingView.statusText = "TIMEOUT";
        		if(filterStat == 0) SwingView.statusDetail = "";
        		else SwingView.statusDetail = "LPF";
        		break;
        	default:
        		break;
        }
        
	  	// Accuracy color and format messaging depending on unit setting
	  	float alertAccuracy = anchorService.getAccuracy();
		int iAlertAccuracy = 0;
		int accuracyColor;
    	int driftLimit = Prefs.getDriftLimit(appContext);

		// Same -1 fallback to 90 as applySettings, but without a warning here.
		if(driftLimit == -1) {
			driftLimit = 90;
		}
		int listUnits = Prefs.getListUnits(appContext);
		
	    // Accuracy is shown unless the status is waiting without quick start, no service (6) or
	    // disabled (10); those cases fall to "+/- ???".
	    if((iGpsStatus != 0 || anchorService.isQuickStart()) && iGpsStatus != 6 && iGpsStatus != 10) {
			if(listUnits == 1) { // Feet
		    	iAlertAccuracy = (int)anchorService.metersToFeet(alertAccuracy);//Float, convert to Int
				String temp = "+/- " + Integer.toString(iAlertAccuracy) + " ft";
				SwingView.accuracyText = temp;
				
				// The limit is compared in the same units as the displayed accuracy, so the feet
				// branch checks feet against the stored number.
				if(iAlertAccuracy <= driftLimit) {
					SwingView.accuracyTextPaint.setColor(Color.GREEN);
					accuracyColor = Color.GREEN;
				}
				else {
		    		SwingView.accuracyTextPaint.setColor(Color.YELLOW);
		    		accuracyColor = Color.YELLOW;
				}
			}
			else { // default is meters
				iAlertAccuracy = (int)alertAccuracy;//Float, convert to Int
				String temp = "+/- " + Integer.toString(iAlertAccuracy) + " m";
				SwingView.accuracyText = temp;
				
				if(iAlertAccuracy <= driftLimit) { // green (same limit for both m and ft)
	    			SwingView.accuracyTextPaint.setColor(Color.GREEN);
	    			accuracyColor = Color.GREEN;
				}
				else {		    		
		    		SwingView.accuracyTextPaint.setColor(Color.YELLOW);
		    		accuracyColor = Color.YELLOW;
				}
			}
			
			// The ring radius is accuracy divided by the limit, times 0.4. For example, 9 m
			// against a 90 m limit gives 0.1 × 0.8 / 2 = 0.04.
			float val = (iAlertAccuracy) / (float)driftLimit;
			SwingView.targetRadius = (val * 0.8f) / 2.0f;
	    }
	    
	    else {
	    	// With unknown accuracy, 60 is used in the ring check below.
	    	iAlertAccuracy = 60;
	    	SwingView.accuracyText = "+/- ???";
	    	SwingView.accuracyTextPaint.setColor(Color.YELLOW);
	    	accuracyColor = Color.GREEN;
	    }
	    
		Prefs.getPositionFormat(appContext);  
	    // Stored statically so other classes can read the last anchor position without the
	    // service.
	    anchorLatitude = anchorService.getAnchorLat();
	    anchorLongitude = anchorService.getAnchorLon();
	    
	    
	    if(anchorService.getAnchorLat() != 0.0 || anchorService.getAnchorLon() != 0.0)  {
	    	SwingView.hasTarget = true;
	    	
	    }
		else {
			SwingView.hasTarget = false;
		}
	    
	    if(anchorService.isGpsFix()) { 
			float[] results = new float[] {0,0,0};
			// Location.distanceBetween puts the distance in metres in results[0] and the initial
			// bearing, in -180..180, in results[1].
			Location.distanceBetween(anchorService.getAnchorLat(),
					anchorService.getAnchorLon(),
					anchorService.getCurrentLat(),
					anchorService.getCurrentLon(), results);
			if(listUnits == 1)// Feet
				results[0] = anchorService.metersToFeet(results[0]);
			// Adding 0.5 before truncating rounds to the nearest unit, so 12.6 becomes 13.
			int totalDist = (int)(results[0] + 0.5f); //round to nearest
			
			// Negative bearings are shifted into 0..360, so -45 becomes 315.
			if(results[1] < 0.0f)
				results[1] = 360 + results[1];
			int targetBearing = (int)results[1];
			
	    	SwingView.setTargetPosition(driftLimit, totalDist, targetBearing);
	    	// Red means the boat is outside the drift limit or the sector alarm is set; otherwise
	    	// the dot and line are green.
	    	if(totalDist > driftLimit || anchorService.isSectorAlarm()) {//alarm
	    		SwingView.centerDotPaint.setColor(Color.RED);// RED
	    		SwingView.targetLinePaint.setColor(Color.RED);
	    	}
	    	else { //green
		    	SwingView.centerDotPaint.setColor(Color.GREEN);// GREEN
		    	SwingView.targetLinePaint.setColor(Color.GREEN);
	    	}
	    	// The ring is green only if even the worst case inside the accuracy circle stays in
	    	// the limit. For example, 70 + 15 = 85 against 90 is green, while 80 + 15 = 95 is
	    	// yellow.
	    	if((totalDist + iAlertAccuracy) <= driftLimit  && accuracyColor == Color.GREEN) {
	    		SwingView.targetRingPaint.setColor(Color.GREEN);// GREEN	
	    	}
	    	else
	    	{
	    		SwingView.targetRingPaint.setColor(Color.YELLOW);//Yellow
	    	}
	    }
	    else {
	    	// Without a fix the target is drawn at the centre, with distance and bearing both 0.
	    	SwingView.setTargetPosition(driftLimit, 0, 0);
	    }

	    // Anchor button text change
	    if(anchorService.isAlarmActive()) {
	    	anchorButton.setText("Reset Alarm");
			anchorLabelButton.setTextColor(Color.RED);
	    }
	    else {
	    	anchorButton.setText("Set Anchor");
	    	if(!Prefs.isButtonTextColorBlack(this)) 
	    		anchorLabelButton.setTextColor(Color.WHITE);// white
	    	else
	    		anchorLabelButton.setTextColor(Color.BLACK);//black
	    }
	    
	    // copy over the track history
	    history.clear();
	    // The list is cleared first, so turning history off empties the drawn track on the next
	    // refresh.
	    if(keepHistory) {    
    		this.historyCount = anchorService.getPositionCount();
	    	for(int i = 0; i < this.historyCount; i++) {
	    		history.add(i,(Double)anchorService.getTrackPoint(i));
	    	}   		
	    }
	    
	    // The view is scaled to the drift limit in the current units.
	    SwingView.scaleMeters = driftLimit;
	    SwingView.showSwing = true;
	    swingView.invalidate();

    }//updateDisplay()


// Track history value at index, 360.0 if out of range
	public static double historyAt(int i) {
		
		// Any index outside the list, including any index when the list is empty, returns 360.0.
		// For example, with 3 points, historyAt(3) gives 360.0.
		if(i <= history.size()-1 && i >= 0) {
			return ((Double)history.get(i)).doubleValue();
		}
		return 360.0;
	}//historyAt()
  
	
// Prompt Yes/No
	private void showYesCancelDialog(String heading,String message) {
		// Yes goes to SwingViewSetAnchorClickListener; the set-anchor confirmations in onClick use
		// this dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(heading);
		builder.setCancelable(true);
		builder.setPositiveButton("Yes", new SwingViewSetAnchorClickListener(this));
		builder.setNegativeButton("Cancel", new SwingViewNeutralListener(this));
		builder.create();
		alertDialog = builder.show();
	}//showYesCancelDialog()
	

// Prompt OK/Cancel
	final void showOkCancelDialog(String heading,String message) {
		// OK goes to SwingViewConfirmOkListener, which sets the anchor again after changing the start
		// mode.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(heading);
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new SwingViewConfirmOkListener(this));
		builder.setNegativeButton("Cancel", new SwingViewDismissListener(this));
		builder.create();
		alertDialog = builder.show();
	}//showOkCancelDialog()
	
	
// Prompt
	final void showOkDialog(String heading,String message) {

		// Single-button message dialog used for warnings and for the about text; like the others,
		// it replaces the alertDialog reference.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(heading);
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new SwingViewExitClickListener(this));
		builder.create();
		alertDialog = builder.show();
	}//showOkDialog()


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
            // Request codes must match the ones passed to requestPermissions; 44 is the code
            // applySettings uses for CALL_PHONE, and other codes are ignored.
            switch (requestCode) {
                case MyAnchorWatchActivity.REQUEST_PERMISSIONS_FINE_LOCATION_REFRESH: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // permission granted, restart location updates
                        if(this.isBound) {
                            // Location updates restart only if the service is bound; otherwise the
                            // grant takes effect later.
                            this.anchorService.restartLocationUpdates();
                        }
                    } else {
                        // permission denied
                        showToast("Please Note:\n\n" +
                                "You need to grant this Permission for the App to be able to run.",
                                this.getApplicationContext());
                    }
                    return;
                }
                case MyAnchorWatchActivity.REQUEST_PERMISSIONS_CALL_TEST_SEND: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // permission granted, make the test call
                        if(this.isBound) {
                            this.anchorService.makeTestCall();
                        }
                    } else {
                        // permission denied
                        showToast("Please Note:\n\n" +
                                        "You need to grant this Permission for MAW to be able to make" +
                                        " Phone Calls.",
                                this.getApplicationContext());
                        // A denied or cancelled request turns the test flag off, so applySettings
                        // does not ask again on the next apply.
                        Prefs.setMakeAPhoneCallTest(this.getApplicationContext(),false);
                    }
                    return;
                }
            }
        }
}
