/*
 * Main screen of an anchor-watch app. It starts and binds to MyAnchorWatchService, which reports
 * positions, GPS state and alarm state and sets the anchor, and shows that state in text views.
 * Every screen update and button action reads or drives the service through the `service` field.
 * That field is usable only while `bound` is true, so most paths check that flag first. The
 * service is started in onCreate and onStart so it runs apart from the binding, bound in onStart
 * and unbound in onStop or onDestroy. Settings come from Prefs, and dialog buttons are routed to
 * separate listener classes that receive this activity.
 */
package com.evvero.myanchorwatchfree;

import android.Manifest;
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
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * The activity handles its own clicks and long clicks: the three buttons all route to onClick, and
 * the middle button also to onLongClick.
 */
public class MyAnchorWatchActivity extends Activity 
	implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Broadcast action this activity listens for while resumed, through attentionReceiver.
     */
    private static final String NORMAL_ACTION = "mawffa_anchor_attention";
    /**
     * Broadcast action listened for from onCreate until onDestroy, through terminateReceiver.
     */
    private static final String TERMINATE_ACTION = "mawffa_anchor_attention_terminate";
    
	/**
	 * Request code for the fine-location request whose granted result restarts location updates;
	 * it only has to differ from the other code so onRequestPermissionsResult can tell the
	 * callbacks apart.
	 */
	static final int REQUEST_PERMISSIONS_FINE_LOCATION_REFRESH = 33;
	
	/**
	 * Request code used by applySettings when asking for CALL_PHONE; its granted result places the
	 * test call.
	 */
	static final int REQUEST_PERMISSIONS_CALL_TEST_SEND = 44;
    
	/**
	 * leftButton and leftButtonTint are both looked up from R.id.left_button in onCreate, so they
	 * reference the same Button; labels are set through one and text colour through the other.
	 */
	Button leftButton, leftButtonTint, middleButton, rightButton;

	TextView anchorLatView, anchorLongView, boatLatView, boatLongView, gpsStatusView, gpsAccuracyView; 

	TextView driftDistView, driftBearingView, limitDistView, gpsUpdatePeriodView;

	TextView sectorLeftView, sectorRightView;

	/**
	 * Most recently shown dialog; every show helper overwrites it, and onPause cancels only this
	 * one.
	 */
	AlertDialog dialog;

	/**
	 * True while the service connection is held; the `service` field must not be used while it is
	 * false.
	 */
	boolean bound = false;
	
	/**
	 * Service used for all position, alarm and timer calls; nothing in this class assigns it, so
	 * it is only filled by the connection handling.
	 */
	MyAnchorWatchService service;
	
	/**
	 * Set to true by showTermsDialog; nothing in this class clears it.
	 */
	boolean termsShown = false;

	/**
	 * Cleared by ClearAlarmClickListener.
	 */
	boolean alarmCleared = false;

	/**
	 * Working copy of the check counter kept in Prefs, incremented in onResume.
	 */
	private int sessionCount = 0;

	/**
	 * Set in onResume when the service is not yet bound, recording that syncStatusMessages was
	 * skipped; reset to false in onCreate.
	 */
	boolean resumePending = false;
	
	/**
	 * The same instance is passed to bindService and unbindService, so it must be kept for the
	 * activity's whole life.
	 */
	private ServiceConnection serviceConnection = new ServiceConnectionHandler(this); 
	
	/**
	 * Registered in onResume; it is unregistered in onStop or onDestroy, but only when the service
	 * is bound at that moment.
	 */
	public BroadcastReceiver attentionReceiver = new AttentionReceiver(this);
	
	/**
	 * Registered once in onCreate and unregistered in onDestroy.
	 */
	public BroadcastReceiver terminateReceiver = new ActivityCloseReceiver(this);
	

	// Applies the current settings to the service and shows them on the screen.
	static void applySettings(MyAnchorWatchActivity activity) {
		// This method needs a bound service. refreshDisplay returns early when unbound, but the
		// lines after it call service directly, and only the test call checks bound. Passing 3
		// means refreshDisplay never raises its GPS-disabled dialog, because that dialog needs 1.
		activity.refreshDisplay(3);

		int updatePeriod = Prefs.getUpdatePeriod(activity.getApplicationContext());
		activity.service.setUpdatePeriod(updatePeriod);

		int driftLimit = Prefs.getDriftLimit(activity.getApplicationContext());
		// Prefs reports an unparsable limit as -1. The default of 90 is used only for this
		// display; the stored preference is left as it is.
		if (driftLimit == -1) {
			driftLimit = 90;
			activity.showMessageDialog("Incorrectly Set Max Drift",
					"The value of the Max Drift on the Settings page contains illegal character(s), and MUST be corrected. Until that is done, a default value of 90 is used.");
		}

		int locationUnits = Prefs.getListUnits(appContext);
		// Unit code 1 means feet and any other value means metres; for example, a limit of 90 with
		// units 1 shows "90 ft".
		activity.limitDistView.setText(Integer.toString(driftLimit) + (locationUnits == 1 ? " ft" : " m"));

		// The period is read back from the service after setUpdatePeriod, so the label shows the
		// service's value rather than the raw preference.
		int periodSeconds = activity.service.getUpdatePeriod();
		String periodStr;
		// For example, 0 gives "On Check", 45 gives "45 sec", and 150 gives "2 min" because
		// integer division drops the remaining 30 seconds; a negative value falls to the minute
		// branch.
		if (periodSeconds == 0) {
			periodStr = "On Check";
		} else if (periodSeconds > 0 && periodSeconds < 60) {
			periodStr = Integer.toString(periodSeconds) + " sec";
		} else {
			periodStr = Integer.toString(periodSeconds / 60) + " min";
		}
		activity.gpsUpdatePeriodView.setText(periodStr);

		int leftBearing = Prefs.getAlarmSectorLeft(activity.getApplicationContext());
		int rightBearing = Prefs.getAlarmSectorRight(activity.getApplicationContext());
		// A bearing outside 0..359 arrives as -1 and is replaced by 0 after the warning. Several
		// dialogs can be raised in a row, and the dialog field keeps only the last one.
		if (leftBearing == -1) {
			activity.showMessageDialog("Illegal Left Sector Bearing",
					"The value of the Left Alarm Sector Bearing on the Settings page is beyond the legal limit (0 to 359 degrees), and MUST be corrected. Until that is done, a default value of 0 is used.");
			leftBearing = 0;
		}
		if (rightBearing == -1) {
			activity.showMessageDialog("Illegal Right Sector Bearing",
					"The value of the Right Alarm Sector Bearing on the Settings page is beyond the legal limit (0 to 359 degrees), and MUST be corrected. Until that is done, a default value of 0 is used.");
			rightBearing = 0;
		}

		// When both bearings are 0 no sector is set, so the placeholder labels from resources are
		// shown instead of "0 Deg".
		if (leftBearing == 0 && rightBearing == 0) {
			activity.sectorLeftView.setText(R.string.sector_left);
			activity.sectorRightView.setText(R.string.sector_right);
		} else {
			activity.sectorLeftView.setText(Integer.toString(leftBearing) + " Deg");
			activity.sectorRightView.setText(Integer.toString(rightBearing) + " Deg");
		}

		// The test message is sent on every call while the preference stays set; nothing here
		// clears it.
		if (Prefs.isSendSmsAndEmailTestMsg(activity.getApplicationContext())) {
			activity.service.testSmsAndEmail();
		}

		if (Prefs.isMakeAPhoneCallTest(activity.getApplicationContext())) {
			// Without CALL_PHONE, the permission is requested and the preference is reset at once,
			// so a refusal does not keep prompting. If the user grants it,
			// onRequestPermissionsResult places the call under REQUEST_PERMISSIONS_CALL_TEST_SEND.
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},
						REQUEST_PERMISSIONS_CALL_TEST_SEND);
				Prefs.setMakeAPhoneCallTest(activity.getApplicationContext(), false);
			} else if (activity.bound) {
				activity.service.makeTestCall();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// leftButton and leftButtonTint share R.id.left_button, so a click on either lands in the
		// first case.
		switch (view.getId()) {

		case R.id.left_button:

			// While an alarm is active, the left button acts as "Reset Alarm": it stops the alarm
			// and restores the label and the colour chosen in Prefs, as the end of refreshDisplay
			// does.
			if (bound && service.isAlarmActive()) {
                service.stopAlarm();
				leftButton.setText("Set Anchor");
                if(!Prefs.isButtonTextColorBlack(MyAnchorWatchActivity.this)){
                    leftButtonTint.setTextColor(Color.WHITE);
                  }else{
                    leftButtonTint.setTextColor(Color.BLACK);
                  }
			}else{

                // Every set-anchor path needs fine location. Without it only a notice is shown and
                // nothing reaches the service.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showMessageDialog("Set Anchor", "You need to Grant the Permissions," + "\n\n" + "before you can Set the Anchor Position.");
                }else {

                    // Becomes true once the projection dialog is shown, so the plain set-anchor
                    // flow below is skipped and the user never gets two dialogs.
                    boolean projectionDialogShown = false;

                    if (bound && !service.isAlarmActive()) {

                        int projectDistance = Prefs.getAnchorProjectDistance(appContext);
                        int projectBearing = Prefs.getAnchorProjectBearing(appContext);
                        // Projection is offered only when both current coordinates are non-zero,
                        // the distance is positive and the bearing lies in 0..359. For example, a
                        // distance of 40 with bearing 270 qualifies, while a distance of 0 falls
                        // through to the plain flow.
                        if (((service.getCurrentLat() != 0) && (service.getCurrentLon() != 0))
                                && (projectDistance > 0) && (projectBearing >= 0) && (projectBearing < 360)) {
                            // Predicting the anchor position will be acceptable.

                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(MyAnchorWatchActivity.this);
                            String messageLine = "If you want to Set the Anchor Position given by"
                                    + "\n"
                                    + "Distance: "
                                    + Integer.toString(projectDistance)
                                    + " and"
                                    + "\n"
                                    + "Bearing : "
                                    + Integer.toString(projectBearing)
                                    + " Deg T," + "\n" + "then click on 'Yes'." + "\n"
                                    + "\n" + "If you want to set it to the Boat Position anyway, "
                                    + "\n" + "then click on 'Boat'." + "\n" + "\n"
                                    + "If you do NOT want to Set the Anchor now," + "\n"
                                    + "then click on 'Cancel'";
                            builder.setMessage(messageLine);
                            builder.setTitle("Set Anchor by Projection?");
                            builder.setCancelable(true);
                            // Yes hands the projection distance and bearing to its listener; Boat
                            // and Cancel each go to their own listener.
                            builder.setPositiveButton("Yes", new MainProjectionYesListener(this,projectDistance,projectBearing));
                            builder.setNeutralButton("Boat", new MainSetAnchorClickListener(this));
                            builder.setNegativeButton("Cancel", new MainDismissListener(this));
                            builder.create();
                            dialog = builder.show();

                            projectionDialogShown = true;
                        }
                    }

                    // Reached only when bound, with no alarm and no projection dialog. When not
                    // bound, the click does nothing after the permission check.
                    if (bound && !service.isAlarmActive() && (bound && !projectionDialogShown)) {
                        String messageText = null;
                        // With an existing fix the user must confirm, since setting the anchor
                        // again replaces the stored one.
                        if (service.isGpsFix()) {
                            messageText = "Are you sure?" + "\n" + "\n"
                                    + "(The current anchor position will be lost.)";
                        } else {
                            // With no fix, a position of exactly 0,0 is treated as no position at
                            // all, so the click ends with a notice.
                            if ((service.getCurrentLat() == 0) && (service.getCurrentLon() == 0)) {
                                showMessageDialog(
                                        "Set Anchor",
                                        "You cannot set the anchor yet."
                                                + "\n"
                                                + "\n"
                                                + "(There is still no valid GPS position fix.)");
                                return;
                            } else {
                                // An accuracy above 20, or exactly 0, leads to a confirm dialog
                                // with a warning. For example, 25 or 0 asks first, while 8 sets
                                // the anchor at once.
                                if (service.getAccuracy() > 20) {
                                    messageText = "Are you sure?"
                                            + "\n"
                                            + "\n"
                                            + "(As the current GPS position accuracy is not particularly good, you are adviced to press Cancel and wait until it shows a small(er) value.)";
                                } else {
                                    if (service.getAccuracy() == 0) {
                                        messageText = "Are you sure?"
                                                + "\n"
                                                + "\n"
                                                + "(As the current GPS position accuracy is not particularly good, you are adviced to press Cancel and wait until it shows a small(er) value.)";
                                    } else {
                                        // The anchor is set straight away with no dialog. The
                                        // method returns so showConfirmDialog below is not reached
                                        // with a null message.
                                        service.setAnchor();
                                        showToast("\nUse volume keys to set alarm level.\n", getApplicationContext());
                                        return;
                                    }
                                }
                            }

                        }
                        // Every branch that reaches this line has set messageText; the Yes
                        // listener does the rest.
                        showConfirmDialog("Set Anchor", messageText);
                    }
                }
			}
			break;

		case R.id.middle_button:
            // The swing view requires fine location, just as setting the anchor does.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				showMessageDialog("Please Note", "You need to Grant the Permission,"
						+ "\n" + "\n" + "before you can select the Swing View.");
			} else {
				// This activity finishes after launching the swing view, so onDestroy runs: it
				// releases the terminate receiver, and the binding and attention receiver if still
				// bound.
				startActivity(new Intent(this, SwingViewActivity.class));
                finish();
			}
			break;
			
		case R.id.right_button:
			// Settings opens on top without finishing this activity. When it closes, onResume runs
			// again, re-registering the attention receiver and syncing status messages.
			startActivity(new Intent(this, SettingsActivity.class));
			break;

		default:
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The service is started, not only bound, so it keeps running when the activity unbinds.
		// On Android O and later the foreground form of the call is used, and the extra marks the
		// start as coming from this activity.
		Intent startIntent = new Intent(this, MyAnchorWatchService.class);
        startIntent.putExtra("StartedByActivity",1);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    startForegroundService(startIntent);
		} else {
		    startService(startIntent);
		}

		setContentView(R.layout.detailsview);

		leftButton = (Button) findViewById(R.id.left_button);
		// This is the same view id as leftButton, so it is a second reference to the one button,
		// used for its text colour.
		leftButtonTint = (Button) findViewById(R.id.left_button);
		middleButton = (Button) findViewById(R.id.middle_button);
		rightButton = (Button) findViewById(R.id.right_button);
		anchorLatView = (TextView) findViewById(R.id.anchor_lat);
		anchorLongView = (TextView) findViewById(R.id.anchor_long);
		boatLatView = (TextView) findViewById(R.id.boat_lat);
		boatLongView = (TextView) findViewById(R.id.boat_long);
		gpsStatusView = (TextView) findViewById(R.id.gps_lat);
		gpsAccuracyView = (TextView) findViewById(R.id.gps_long);
		driftDistView = (TextView) findViewById(R.id.drift_dist);
		driftBearingView = (TextView) findViewById(R.id.drift_bearing);
		limitDistView = (TextView) findViewById(R.id.limit_dist);
		gpsUpdatePeriodView = (TextView) findViewById(R.id.gps_update_period);
		sectorLeftView = (TextView) findViewById(R.id.sector_left);
		sectorRightView = (TextView) findViewById(R.id.sector_right);

		// Setting the listener again on the same view replaces the first one, so a click still
		// gives one onClick call.
		leftButton.setOnClickListener(this);
		leftButtonTint.setOnClickListener(this);
		middleButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		middleButton.setOnLongClickListener(this);
		
		IntentFilter filterTerminate = new IntentFilter();
	    filterTerminate.addAction(TERMINATE_ACTION);
	    // Registered here rather than in onResume, so terminate broadcasts arrive even while the
	    // screen is in the background.
	    this.registerReceiver(terminateReceiver, filterTerminate);

	    resumePending = false;

		// The static context is set to this activity. getAppContext returns null until the first
		// onCreate and afterwards the most recently created instance.
		appContext = this;

		// The ad request is built and loaded right after initialisation starts; the listener is
		// called when initialisation completes.
		MobileAds.initialize(MyAnchorWatchActivity.this,
                new AdInitListener(this));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_FINE_LOCATION_REFRESH);
        }
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(AcceptAndRemoveTermsListener.TERMS_REMOVED, false)) {
            showTermsDialog(this, "TERMS OF USE", disclaimerText);
        }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
    
	@Override
	public void onDestroy() {

		// The binding and attention receiver are released here only if still bound; onStop has
		// usually done this already.
		if (bound) {
			unbindService(serviceConnection);

			bound = false;
			
			// unregisterReceiver throws when the receiver is not registered, so the exception is
			// swallowed to let teardown continue.
			try {
                this.unregisterReceiver(attentionReceiver);
            } catch (Exception e) {
            }
		}
		
		try {
            this.unregisterReceiver(terminateReceiver);
		} catch (Exception e) {
        }
		
		// A missing or failing ad view is ignored so that super.onDestroy still runs.
		try {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.destroy();
		} catch (Exception ignored) {
        }

		super.onDestroy();
	}

	/**
	 * Static reference returned by getAppContext; it holds the activity itself, not the
	 * application context.
	 */
	static Context appContext = null;
	
	/**
	 * A long click opens the anchor position in Google Maps. It always returns true, so the long
	 * click is consumed even when opening the map fails.
	 */
	@Override
	public boolean onLongClick(View view) {

		switch (view.getId()) {
		case R.id.middle_button:
		case R.id.swing_view_button:

			String errStr;

			// do { } while (false) acts as a block that each check can leave with break after
			// setting errStr; only a successful launch returns from inside it.
			do {

				// When not bound, the same text is shown as when there is no network.
				if (!bound) {
					errStr = "ERROR!"
							+ "\n"
							+ "\n"
							+ "Cannot Show Map right now."
							+ "\n"
							+ "No Internet Access.";
					break;
				}

				ConnectivityManager cm = (ConnectivityManager) this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// A null active network, or one that is not available or not connected, counts as
				// offline.
				NetworkInfo active = cm.getActiveNetworkInfo();
				boolean connected = (active != null) &&
						active.isAvailable() && active.isConnected();

				if (!connected) {
					errStr = "ERROR!"
							+ "\n"
							+ "\n"
							+ "Cannot Show Map right now."
							+ "\n" + "No Internet Access.";
					break;
				}

				Double lat = service.getAnchorLat();
				Double lon = service.getAnchorLon();

				// Either coordinate being exactly 0 is treated as no anchor set.
				if ((lat == 0) || (lon == 0)) {
					errStr = "ERROR!"
							+ "\n"
							+ "\n"
							+ "Cannot Show Map yet.";
					break;
				}

				errStr = null;

				// For lat 55.5 and lon 12.1 this builds "geo:55.5,12.1?q=", then the encoded
				// "55.5,12.1(Anchor)", then "&z=16", which puts a labelled marker on the anchor at
				// zoom 16.
				String labeledGeoUri =
				        "geo:" + lat + "," + lon +
				        "?q=" +
				        Uri.encode(lat + "," + lon + "(Anchor)") +
				        "&z=16";
				    Uri staticMapUri = Uri.parse(labeledGeoUri);

				    Intent staticMapIntent = new Intent(Intent.ACTION_VIEW, staticMapUri);
				    // The intent is limited to the Google Maps app. If that app is missing,
				    // startActivity throws and the catch turns the failure into a toast.
				    staticMapIntent.setPackage("com.google.android.apps.maps");
				try {
                    startActivity(staticMapIntent);
				} catch (Exception e) {
                    errStr = "ERROR!"
                            + "\n"
                            + "\n"
                            + "Cannot Show Map.";
                    break;
				}

				// A successful launch returns here, so the toast below is skipped.
				return true;

			} while (false);

			if (errStr != null) {
				showToast(errStr, this);
			}
			break;
		default:
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item returns true; an unknown id falls through to false so the framework
		// can handle it.
		switch (item.getItemId()) {

		case R.id.help:

			startActivity(new Intent(this, HelpHtml.class));

			return true;

			case R.id.settings:
                startActivity(new Intent(this, Prefs.class));

			return true;

			case R.id.full_version:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the store page for this package in whatever app handles the link.
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.evvero.myanchorwatchfree"));
				startActivity(intent);

				return true;

		case R.id.about:
			showMessageDialog(
					(String) getResources().getText(R.string.about_string_heading),
					(String) getResources().getText(R.string.about_string_text));

			return true;

		// Exit asks first: OK goes to the listener that shuts the service down and closes this
		// screen, and Cancel to a neutral listener.
		case R.id.exit:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Do you really want to quit?");
			builder.setTitle("EXIT");
			builder.setCancelable(true);
			builder.setPositiveButton("OK",
					new MainExitOkListener(this));
			builder.setNegativeButton("Cancel", new MainNeutralListener(this));
			builder.create();
			dialog = builder.show();

			return true;

		}
		return false;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            // Granted fine location restarts location updates if the service is bound. A refusal
            // brings up a dialog whose OK asks again and whose Cancel stops the service.
            case REQUEST_PERMISSIONS_FINE_LOCATION_REFRESH:{
                // An empty result array means the request was interrupted, and it is handled like
                // a refusal.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(bound){
                        service.restartLocationUpdates();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("You need to grant this Permission for this App" + " to be able to run.");
                    builder.setTitle("Please Note:\n\n");
                    builder.setCancelable(true);
                    builder.setPositiveButton("OK. Try again.",
                            new LocationPermissionClickListener(this));
                    builder.setNegativeButton("Cancel", new StopServiceClickListener(this));
                    builder.create();
                    dialog = builder.show();
                }
                return;
            }
            case REQUEST_PERMISSIONS_CALL_TEST_SEND:
                // Granted CALL_PHONE places the test call that applySettings had deferred; a
                // refusal shows a toast and clears the preference again.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Permission Was Granted...
                    if(bound) {
                        service.makeTestCall();
                    }
                }else{
                    showToast("Please Note:\n\nYou need to grant this Permission for MAW to be able to make Phone Calls.", getApplicationContext());
                    Prefs.setMakeAPhoneCallTest(getApplicationContext(), false);
                }
                return;
            default:
        }
    }
	
	@Override
	public void onResume() {
		
		// Registered on every resume, paired with the unregister in onStop.
		IntentFilter filterNormal = new IntentFilter();
	    filterNormal.addAction(NORMAL_ACTION);
	    this.registerReceiver(attentionReceiver, filterNormal);
	    
	    // While isAbcMode is set, the dialog built from text1 and text2 appears on every resume.
	    if(Prefs.isAbcMode(getApplicationContext())){
				showMessageDialog(
						(String) getResources().getText(R.string.text1),
						(String) getResources().getText(R.string.text2));
	    }

        // The counter in Prefs goes up by one on each resume unless isNotAbcMode is set; for
        // example, a stored 4 becomes 5.
        if(!Prefs.isNotAbcMode(getApplicationContext())){
            sessionCount = Prefs.getCheckCounter(getApplicationContext());
            sessionCount++;
            Prefs.setCheckCounter(getApplicationContext(), sessionCount);
        }

		// The status sync needs the service. When it is not bound yet, resumePending records that
		// the sync was skipped.
		if(bound){
			syncStatusMessages();
		}else{
			resumePending = true;
		}
		
        // The ad view is resumed before super.onResume, and onPause pauses it after super.onPause.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.resume();
	    
		super.onResume();
	}

	@Override
	protected void onStart() {
		
		// Binding here and unbinding in onStop ties the connection to the visible lifetime of the
		// activity.
		bindService(new Intent(this, MyAnchorWatchService.class),
				this.serviceConnection, Context.BIND_AUTO_CREATE);

        // The service is started again on every onStart, so it is running whenever the activity is
        // visible, even if it was stopped while hidden.
        Intent startIntent = new Intent(this, MyAnchorWatchService.class);
        startIntent.putExtra("StartedByActivity",1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(startIntent);
        } else {
            startService(startIntent);
        }

		super.onStart();
	}

	@Override
	protected void onStop() {
		
		// The binding from onStart is dropped even when it has not connected yet or has
		// disconnected; unbindService throws on a connection that is not held, so that is
		// swallowed. The attention receiver from onResume is dropped at the same time.
		try {
			this.unbindService(serviceConnection);
		} catch (Exception e) {
		}
		bound = false;
			
		try {
            this.unregisterReceiver(attentionReceiver);
        } catch (Exception e) {
        }
		
		super.onStop();
	}

	/**
	 * Static helper taking the activity. It sets termsShown and offers three choices, each handled
	 * by its own listener. The dialog is stored in activity.dialog so onPause can cancel it.
	 */
	static void showTermsDialog(MyAnchorWatchActivity activity, String headline, String message) {
		activity.termsShown = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setTitle(headline);
		builder.setCancelable(true);
		builder.setPositiveButton("Accept Terms", new AcceptTermsListener(activity));
		builder.setNegativeButton("Accept and Remove", new AcceptAndRemoveTermsListener(activity));
		builder.setNeutralButton("Do NOT Accept", new DeclineTermsListener(activity));
		builder.create();
		activity.dialog = builder.show();
	}

	/**
	 * Redraws every field from the service and does nothing while unbound. A dialogFlag of 1 also
	 * raises a dialog when the GPS status is 10, which is shown as DISABLED; any other value only
	 * updates the views.
	 */
	public void refreshDisplay(int dialogFlag) {

		boolean lpfIsOn;

		if (!bound) {
			return;
		}

		// The LPF suffix appears only when the low-pass filter preference is on and the update
		// period value is 60 or less; for example, the filter on with a period of 120 shows plain
		// "WORKING".
		if (Prefs.isUseLowPassFilter(getApplicationContext())
				&& (Prefs.getUpdatePeriod(getApplicationContext()) <= 60)) {
			lpfIsOn = true;
		} else {
			lpfIsOn = false;
		}

		String gpsProviderStatus = null;

		int gpsStatus = service.getGpsStatus();

		// GPS state codes reported by the service
		switch (gpsStatus) { 
		
		// Each listed status code sets a label and colour on gpsStatusView. A code that is not listed
		// leaves the previous text and colour in place.
		case 1:
			if (lpfIsOn) {
				gpsProviderStatus = "WORKING,LPF";
			} else {
				gpsProviderStatus = "WORKING";
			}
			gpsStatusView.setText(gpsProviderStatus);
			gpsStatusView.setTextColor(Color.GREEN);
			break;
		case 4:
			if (lpfIsOn) {
				gpsProviderStatus = "STANDBY,LPF";
			} else {
				gpsProviderStatus = "STANDBY";
			}
			gpsStatusView.setText(gpsProviderStatus);
			gpsStatusView.setTextColor(Color.YELLOW);
			break;
		case 6:
			if (lpfIsOn) {
				gpsProviderStatus = "NO SRVC,LPF";
			} else {
				gpsProviderStatus = "NO SERVICE";
			}
			gpsStatusView.setText(gpsProviderStatus);
			gpsStatusView.setTextColor(Color.MAGENTA);
			break;
		case 10:
			if (lpfIsOn) {
				gpsProviderStatus = "DISABLED,LPF";
			} else {
				gpsProviderStatus = "DISABLED";
			}
			gpsStatusView.setText(gpsProviderStatus);
			gpsStatusView.setTextColor(Color.RED);

			if (dialogFlag == 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("You need to Enable it to continue.");
				builder.setTitle("The GPS is DISABLED");
				builder.setCancelable(true);
				// OK and Cancel go to separate listeners for enabling GPS and for declining to.
				builder.setPositiveButton("OK", new LocationSettingsClickListener(this));
				builder.setNegativeButton("Cancel", new MainDismissListener(this));
				builder.create();
				dialog = builder.show();
			}
			break;
		case 0:
			if (lpfIsOn) {
				gpsProviderStatus = "WAITING,LPF";
			} else {
				gpsProviderStatus = "WAITING";
			}
			gpsStatusView.setText(gpsProviderStatus);
			gpsStatusView.setTextColor(Color.YELLOW);
			break;
		case 12:
			if (lpfIsOn) {
				gpsProviderStatus = "TIMEOUT,LPF";
			} else {
				gpsProviderStatus = "TIMEOUT";
			}
			gpsStatusView.setText(gpsProviderStatus);
			gpsStatusView.setTextColor(Color.RED);
			break;
		}


		// Accuracy is shown in gpsAccuracyView, truncated rather than rounded; for example, 7.9 m
		// shows "+/- 7 m".
		float gpsLocationAccuracy = service.getAccuracy();

		int driftLimit;
		
		// An invalid drift limit reads as -1 and is replaced by 90, as in applySettings, so the
		// colours below always compare against a non-negative limit.
		if ((driftLimit = Prefs.getDriftLimit(appContext)) == -1) {
			driftLimit = 90;
		}

		int locationUnits = Prefs.getListUnits(appContext);

		// The accuracy figure is shown when the status is non-zero (or quick start is on) and the
		// status is neither 6 nor 10. Otherwise "+/- ???" is shown in yellow.
		if (((gpsStatus != 0) || service.isQuickStart())
				&& (gpsStatus != 6)
				&& (gpsStatus != 10)) {

			String accStr = "";

			if (locationUnits == 1) { // feet
				// In feet mode the accuracy is converted before the comparison, so it is checked
				// in the same unit as the limit: green at or below the limit, yellow above it.
				int feet = (int) service.metersToFeet(gpsLocationAccuracy);
				accStr = "+/- " + Integer.toString(feet) + " ft";
				if (feet <= driftLimit) {
					gpsAccuracyView.setTextColor(Color.GREEN);
				} else {
					gpsAccuracyView.setTextColor(Color.YELLOW);
				}
			} else {
				int meter = (int) gpsLocationAccuracy;
				accStr = "+/- " + Integer.toString(meter) + " m";
				if (meter <= driftLimit) {
					gpsAccuracyView.setTextColor(Color.GREEN);
				} else {
					gpsAccuracyView.setTextColor(Color.YELLOW);
				}
			}

			gpsAccuracyView.setText(accStr);
		} else {
			gpsAccuracyView.setTextColor(Color.YELLOW);
			gpsAccuracyView.setText("+/- " + "???");
		}

		double driftDist;

		int degreeDisplayFormat = Prefs.getPositionFormat(appContext);

		// Dashes are shown when both tested values are 0. Otherwise the boat position is formatted
		// with the preferred format code passed to Location.convert.
		if ((service.getCurrentLat() == 0) && (service.getCurrentLon() == 0)) {
			boatLatView.setText("-----------");
			boatLongView.setText("-----------");
		} else {

			String latStr;
			String longStr;

			latStr = Location.convert(service.getCurrentLat(),
					degreeDisplayFormat);
			longStr = Location
					.convert(service.getCurrentLon(),
							degreeDisplayFormat);

			boatLatView.setText(latStr);
			boatLongView.setText(longStr);
		}

		boolean isFilterActive = service.isFilterActive();

		// The anchor position, drift distance and drift bearing are filled only with a fix;
		// without one, all four views show dashes.
		if (service.isGpsFix()) {

			String latStr = Location.convert(service.getAnchorLat(),
					degreeDisplayFormat);
			String longStr = Location.convert(
					service.getAnchorLon(), degreeDisplayFormat);

			anchorLatView.setText(latStr);
			anchorLongView.setText(longStr);

			float[] result = new float[3];

			// distanceBetween writes the distance in metres to result[0] and the initial bearing
			// to result[1]; the array needs at least two slots for the bearing to be written.
			Location.distanceBetween(service.getAnchorLat(),
					service.getAnchorLon(), service.getCurrentLat(),
					service.getCurrentLon(), result);

			String distStr = "";

			if (locationUnits == 1) { // feet
				// In feet mode result[0] is overwritten with feet, so everything below it,
				// including driftDist, uses the display unit.
				result[0] = service.metersToFeet(result[0]);
				// Adding 0.5 before the cast rounds to the nearest whole number: 12.6 becomes 13
				// and 12.4 becomes 12.
				int feet = (int) (result[0] + 0.5f);
				if (!isFilterActive) {
					distStr = Integer.toString(feet) + " ft";
				} else {
					// The "AF" suffix marks readings taken while the service reports its filter as
					// active.
					distStr = Integer.toString(feet) + " ft AF";
				}
			} else {
				int meter = (int) (result[0] + 0.5f);
				if (!isFilterActive) {
					distStr = Integer.toString(meter) + " m";
				} else {
					distStr = Integer.toString(meter) + " m AF";
				}
			}

			// In feet mode this holds feet, which keeps it comparable with driftLimit; for
			// example, 95 ft against a 90 ft limit turns the distance red.
			driftDist = (int) (result[0] + 0.5f);
			driftDistView.setText(distStr);

			float driftBearingFloat = result[1]; // bearing may be negative
			// Location bearings run from -180 to 180, so negative values are shifted into 0..359;
			// for example, -30 becomes 330.
			if (driftBearingFloat < 0) {
				driftBearingFloat += 360;
			}
			int driftBearingInt = (int) driftBearingFloat;

			driftBearingView.setText(Integer
					.toString(driftBearingInt) + " Deg");

			if ((int) driftDist > driftLimit) {
				driftDistView.setTextColor(Color.RED);
			} else {
				driftDistView.setTextColor(Color.GREEN);
			}

			// The bearing colour follows only the service's sector-alarm state, not the numeric
			// bearing.
			if (service.isSectorAlarm()) {
				driftBearingView.setTextColor(Color.RED);
			} else {
				driftBearingView.setTextColor(Color.GREEN);
			}
		} else {
			anchorLatView.setText("-----------");
			anchorLongView.setText("-----------");
			driftDistView.setText("-----------");
			driftBearingView.setText("-----------");
		}

		// The left button's label and colour follow the alarm state, matching what onClick sets
		// after stopping an alarm.
		if (service.isAlarmActive()) {

			leftButton.setText("Reset Alarm");
			leftButtonTint.setTextColor(Color.RED);

		} else {

			leftButton.setText("Set Anchor");
            if(!Prefs.isButtonTextColorBlack(this)){
                leftButtonTint.setTextColor(Color.WHITE);
            }else{
                leftButtonTint.setTextColor(Color.BLACK);
            }

		}
	}

	/**
	 * Brings the service's status-message timer in line with Prefs. If messages are enabled and
	 * the timer is running with a different interval, it is stopped and started again. If enabled
	 * and not running, it is started; if disabled and running, it is stopped. For example, 30 min
	 * in Prefs against 15 min in the service gives a stop then a start, while equal values leave
	 * the timer untouched.
	 */
	final void syncStatusMessages(){

		if(bound) {
            if (Prefs.isSendRegularStatusMessage(getApplicationContext())) {
                // Status Messages are Enabled
                if (service.isStatusTimerRunning()) {
                    // We need to SYNC the current timer Interwal with the
                    // configured one in SharedPrefs
                    if (Prefs.getIntervalInMinutes(appContext) != service.getStatusPeriodMinutes()) {
                        // The toasts appear only when the SMS debug preference is on; the timer
                        // work happens either way.
                        if (Prefs.isShowSmsDebugMessages(appContext)) {
                            showToast("Continuing to Send Status Messages at Regular Intervals",
                                    getApplicationContext());
                        }
                        service.stopStatusTimer();
                        service.startStatusTimer();
                    }
                } else {
                    if (Prefs.isShowSmsDebugMessages(appContext)) {
                        showToast("Starting to Send Status Messages at Regular Intervals",
                                getApplicationContext());
                    }
                    service.startStatusTimer();
                }
            } else {
                // So Status Messages will not be sent
                if (service.isStatusTimerRunning()) {
                    if (Prefs.isShowSmsDebugMessages(appContext)) {
                        showToast("Stopping to Send Status Messages at Regular Intervals",
                                getApplicationContext());
                    }
                    service.stopStatusTimer();
                }
            }
        }
	}

	/**
	 * Static, so it can be called with any context; the toast is short and centred on the screen.
	 */
	public static void showToast(CharSequence string, Context context) {

		Toast toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

	/**
	 * Yes/Cancel dialog used by the set-anchor flow; the Yes listener does the actual work.
	 */
	private void showConfirmDialog(String headline, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(headline);
		builder.setCancelable(true);
		builder.setPositiveButton("Yes", new MainSetAnchorClickListener(this));
		builder.setNegativeButton("Cancel", new MainDismissListener(this));
		builder.create();
		dialog = builder.show();
	}

	/**
	 * Single-button notice whose OK goes to SwingViewExitClickListener; it is used for errors,
	 * warnings and the about text.
	 */
	final void showMessageDialog(String headline, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(headline);
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new SwingViewExitClickListener(this));
		builder.create();
		dialog = builder.show();
	}
	
	/**
	 * Returns the static reference set in onCreate, or null before any onCreate has run.
	 */
	public static Context getAppContext() {
		return MyAnchorWatchActivity.appContext;
	}

    /**
     * OK/Cancel dialog with its own listeners; like the other helpers, it becomes the tracked
     * dialog.
     */
    final void showOkCancelDialog(String headline, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(headline);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new ConfirmOkListener(this));
        builder.setNegativeButton("Cancel", new MainDismissListener(this));
        builder.create();
        dialog = builder.show();
    }
	
	/**
	 * Terms text whose last paragraph refers to the Accept and Accept and Remove buttons that
	 * showTermsDialog offers.
	 */
	public String disclaimerText = 

	"GENERAL" + "\n\n" + 
			
	"ALL USE OF THIS APPLICATION IS AT YOUR OWN RISK.\n\nYOU UNDERSTAND AND ACCEPT THAT THERE IS NO GUARANTEE THAT THIS APPLICATION " +
			"WILL WORK FOR ANY PARTICULAR PURPOSE, AS IT DEPENDS OF SEVERAL FACTORS OUTSIDE ITS CONTROL; " +
			"SUCH AS DEVICE BATTERY CHARGING STATUS, TELEHONE NETWORK COVERAGE AND AVAILABILITY, GPS COVERAGE " +
			"AND AVAILABILITY,  SOFTWARE AND HARDWARE BUGS.\n\n" +
			
			"THE DEVELOPER DISCLAIMS LIABILITY FOR ANY LOSS, DAMAGE, DANGER OR EXPENCE INCURED AS A RESULT OF THE USE OF THIS APPLICATION." +
			
			"\n" + "\n" + "DISCLAIMER OF WARRANTIES" + "\n" + "\n" +  
			
			"YOU EXPRESSLY UNDERSTAND AND AGREE THAT YOUR USE OF THIS APPLICATION IS AT YOUR SOLE RISK AND THAT THE APPLICATION " +
			"IS PROVIDED \"AS IS\" AND \"AS AVAILABLE\" WITHOUT WARRANTY OF ANY KIND, TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW." +
			"\n\n" +
			"YOUR USE OF THIS APPLICATION IS AT YOUR OWN DISCRETION AND " +
			"RISK AND YOU ARE SOLELY RESPONSIBLE FOR ANY DAMAGE TO YOUR COMPUTER SYSTEM, MOBILE DEVICE, " +
			"BOAT, EQUIPMENT, OR OTHER DEVICE, OR LOSS OF DATA THAT RESULTS FROM SUCH USE." +
			"\n" + "\n" +
			
			"TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW, " +
			"THE DEVEOPER FURTHER EXPRESSLY DISCLAIMS ALL WARRANTIES TERMS OR CONDITIONS OF ANY KIND, WHETHER " +
			"EXPRESS OR IMPLIED, INCLUDING, BUT NOT LIMITED TO ANYIMPLIED WARRANTIES TERMS AND CONDITIONS OF MERCHANTABILITY, " +
			"SATISFACTORY QUALITY, FITNESS FOR A PARTICULAR PURPOSE." +
			
			"\n" + "\n" + "THIS APPLICATION IS NOT INTENDED FOR USE IN THE OPERATION OF  LIFE OR SAFETY " +
			"SUPPORT SYSTEMS, EMERGENCY COMMUNICATIONS,  NAVIGATION OR COMMUNICATION SYSTEMS, OR ANY OTHER SUCH " +
			"ACTIVITIES IN WHICH CASE THE FAILURE OF THE PRODUCTS COULD LEAD TO DEATH, PERSONAL INJURY, " +
			"DAMAGE TO BOAT OR EQUIPMENT, OR SEVERE PHYSICAL OR ENVIRONMENTAL DAMAGE." +
			
			"\n" + "\n" + "LIMITATION OF LIABILITY" +
			
			"\n" + "\n" + "YOU EXPRESSLY UNDERSTAND AND AGREE THAT THE DEVEOPER SHALL NOT BE LIABLE " +
			"TO YOU UNDER ANY THEORY OF LIABILITY (WHETHER CONTRACT, TORT INCLUDING " +
			"NEGLIGENCE OR OTHERWISE) FOR ANY DIRECT, INDIRECT, INCIDENTAL, " +
			"SPECIAL CONSEQUENTIAL OR EXEMPLARY DAMAGES THAT MAY BE INCURRED BY YOU " +
			"THROUGH YOUR USE OF THIS APPLICATION, WHETHER OR NOT THE DEVEOPER HAS " +
			"BEEN ADVISED OF OR SHOULD HAVE BEEN AWARE OF THE POSSIBILITY OF ANY SUCH LOSSES ARISING." +
	
			"\n" + "\n" + "ACCEPT" + "\n" + "\n" + "YOU ACCEPT THESE TERMS BY CLICKING ON THE ACCEPT - OR THE ACCEPT AND REMOVE - BUTTON BELOW. " +
			"IF YOU CLICK ON ACCEPT AND REMOVE, THESE TERMS WILL NEVER BE SHOWN AGAIN";

  /**
   * Any open dialog is cancelled when the activity leaves the foreground. The catch covers the
   * case where dialog is still null because none has been shown yet. The ad view is then paused.
   */
  @Override
  public void onPause() {
      super.onPause();
      try {
    	  dialog.cancel();
      } catch (Exception e) {
      }

      AdView mAdView = (AdView) findViewById(R.id.adView);
      mAdView.pause();
  }
}
