/*
 * Runs a sign-in screen for Google Play Games services and exposes the connected client to static
 * callers. init starts this activity from the Engine activity. onCreate checks that Play services
 * are available, shows a status text and a button, and builds a static GoogleApiClient that
 * onStart connects. The static result records the outcome: 1 when connected, -2 when cancelled,
 * suspended or unavailable. A failed connection that has a resolution opens the resolution screen,
 * and onActivityResult reconnects. Once connected, the static submit methods use the shared client
 * even after this screen has finished.
 */
package com.evvilia;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class PlayService extends Activity
    implements GoogleApiClient.ConnectionCallbacks,
      GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static so the submit methods can use it after the activity finishes; it stays null until
     * onCreate finds Play services available.
     */
    static GoogleApiClient mGamesClient = null;
    static PlayService playinstance=null;
    /**
     * Starts at 0 and is only ever set to 1 or -2 here; nothing in this class resets it.
     */
    static int result=0;
    TextView status;
    /**
     * Set when a resolution screen is launched, so a later failure shows a message instead of
     * opening another resolution.
     */
    private boolean mResolvingError = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is built only when the availability check returns SUCCESS.
        int isGooglePlayServiceAvilable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if(isGooglePlayServiceAvilable == ConnectionResult.SUCCESS)
{
		getWindow().getDecorView().setBackgroundColor(Color.WHITE);
                LinearLayout mainLayout = new LinearLayout(this);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
		status = new TextView(this);
		status.setTextColor(Color.BLACK);
		status.setText("Connecting to Google Play Service...");
		status.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		status.setTextSize(15);
		status.setGravity(Gravity.CENTER);
                mainLayout.addView(status);
		TextView spacer = new TextView(this);
		spacer.setText(" ");
		spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		spacer.setTextSize(20);
		spacer.setGravity(Gravity.CENTER);
                mainLayout.addView(spacer);
		Button button = new Button(this);
		button.setText("Cancel");
		button.setMinimumWidth(300);
		button.setMaxWidth(500);
		button.setMinimumHeight(100);
		button.setMaxHeight(100);
		button.setTextColor(Color.BLACK);
		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		button.setTextSize(15);
		button.setGravity(Gravity.CENTER);
		OnClickListener listener = new OnClickListener(){ 
			@Override
			public void onClick(View v) 
			{
					// Cancelling records -2 and closes the screen; a connect already in progress
					// is not stopped.
					status.setText("Canceled..");
					result = -2; 
					finish();
			}
		};
		button.setOnClickListener(listener);
					mainLayout.addView(button);
                mainLayout.setGravity(Gravity.CENTER);
                this.setContentView(mainLayout, new MarginLayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        // The client is only built here; the connection starts in onStart.
                        mGamesClient = new GoogleApiClient.Builder(this)
    			.addApi(Games.API).addScope(Games.SCOPE_GAMES)
    			.addConnectionCallbacks(this)
    			.addOnConnectionFailedListener(this)
    			.build();
}
else
{
		// In the unavailable branch no client is built, and the OK button records -2 and closes
		// the screen.
		getWindow().getDecorView().setBackgroundColor(Color.WHITE);
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		status = new TextView(this);
		status.setTextColor(Color.BLACK);
		status.setText("Google Play Service is not available.");
		status.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		status.setTextSize(15);
		status.setGravity(Gravity.CENTER);
		mainLayout.addView(status);
		TextView spacer = new TextView(this);
		spacer.setText(" ");
		spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		spacer.setTextSize(20);
		spacer.setGravity(Gravity.CENTER);
		mainLayout.addView(spacer);
		Button button = new Button(this);
		button.setText("OK");
		button.setMinimumWidth(200);
		button.setMaxWidth(200);
		button.setMinimumHeight(100);
		button.setMaxHeight(100);
		button.setTextColor(Color.BLACK);	
		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		button.setTextSize(15);
		button.setGravity(Gravity.CENTER);
		OnClickListener listener = new OnClickListener(){ 
			@Override
			public void onClick(View v) 
			{
					result = -2; 
					finish();
			}
		};
		button.setOnClickListener(listener);
					mainLayout.addView(button);
		mainLayout.setGravity(Gravity.CENTER);
		this.setContentView(mainLayout, new MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
}
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects on each start once a client exists; skipped when Play services were
        // unavailable.
        if (mGamesClient!=null)
            mGamesClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static void init() {
		// Started from the Engine activity, so Engine must exist first; an activity context needs
		// no new-task flag.
		Intent startNewActivityOpen = new Intent(Engine.instance,PlayService.class);
		Engine.instance.startActivity(startNewActivityOpen);
    }

    public static boolean isConnected() {
        if (mGamesClient!=null && mGamesClient.isConnected()) {
	        return true;
	} else {
	 	return false;
	}
    }

    /**
     * Increments the achievement by one step; true only means the request was issued while
     * connected, not that it was accepted.
     */
    public static boolean submitAchievement(String id) {
        if (!isConnected()) return false;
        Games.Achievements.increment(mGamesClient, id, 1);
	return true;
    }

    public static boolean submitLeaderboard(String leaderboard,int score) {
        if (!isConnected()) return false;
        // Returns false without sending when there is no connected client.
        Games.Leaderboards.submitScore(mGamesClient, leaderboard,score);
        return true;
    }


    @Override
    public void onConnected(Bundle connectionHint) {
	// On a confirmed connection, records 1 and closes the screen so the caller can go on.
	if (mGamesClient.isConnected()) {
	 	status.setText("Connected");
		result = 1; 
		finish();
	}
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
	if (mResolvingError) {
		status.setText("Unable to connect to Google Play Service.");
		return;
	} else if (result.hasResolution()) {
		try {
			mResolvingError = true;
			result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
		} catch (IntentSender.SendIntentException e) {
			mGamesClient.connect();
			status.setText("Reconnecting...");
			return;
		}
	} else
	{
		status.setText("Unable to connect to Google Play Service.");
		return;
	}
    }
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Any other request code or result leaves the screen open until the user presses the button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// The user finished the resolution screen, so connect again with the fixed sign-in.
	if (requestCode == REQUEST_RESOLVE_ERROR && resultCode == RESULT_OK)
		mGamesClient.connect();
    }
    @Override
    public void onConnectionSuspended(int cause) {
	// A suspended connection is treated like a cancel: -2 is recorded and the screen closes.
	status.setText("Canceled..");
	result = -2; 
	finish();
    }
    @Override
    public void onBackPressed() { }
}
