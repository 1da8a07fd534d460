/*
 * Tests the PlayService screen that connects the native game to Google Play services, using the
 * stubbed Play services classes. PlayService keeps its client and its result in static fields, so
 * each test clears them and launches a fresh Engine first, because PlayService.init() starts the
 * screen from Engine.instance. open() turns the intent that init() started into a created
 * PlayService. Tests then drive start, the main looper and the connection callbacks by hand. They
 * check the status text, the button, the result code (1 connected, -2 canceled) and whether the
 * screen finishes.
 */
package com.evvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {
	@Before
	public void startEngine() {
		// These fields are static and outlive each test, so they are cleared to keep one test's
		// client or result from reaching the next.
		PlayService.mGamesClient = null;
		PlayService.result = 0;
		Robolectric.buildActivity(Engine.class).setup();
	}

	private static void installPlayServices() {
		// The availability stub only checks that this package is installed, so registering it is
		// enough for Play services to count as present.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(Engine.instance.getPackageManager()).installPackage(gms);
	}

	/** Opens the screen as the native engine does and creates the activity that it started. */
	private static ActivityController<PlayService> open() {
		PlayService.init();
		// The started intent is taken from Engine.instance, since init() starts the screen from
		// there. Only create() runs, so the test decides when start, and the connection that
		// follows it, happen.
		Intent started = shadowOf(Engine.instance).getNextStartedActivity();
		return Robolectric.buildActivity(PlayService.class, started).create();
	}

	private static Button button(PlayService screen) {
		ViewGroup content = screen.findViewById(android.R.id.content);
		// The button is the third child of the screen's root layout.
		return (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(2);
	}

	@Test
	public void connectsWhenPlayServicesAreInstalled() {
		installPlayServices();
		ActivityController<PlayService> controller = open();
		PlayService screen = controller.get();
		// Right after create, the screen shows the connecting text and offers Cancel.
		assertEquals("Connecting to Google Play Service...", screen.status.getText().toString());
		assertEquals("Cancel", button(screen).getText().toString());
		controller.start();
		// The stub client posts onConnected to the main looper, so nothing is connected until the
		// looper runs.
		assertFalse(PlayService.isConnected());
		ShadowLooper.idleMainLooper();
		assertEquals("Connected", screen.status.getText().toString());
		// Connecting sets result to 1 and finishes the screen.
		assertEquals(1, PlayService.result);
		assertTrue(screen.isFinishing());
		assertTrue(PlayService.isConnected());
	}

	@Test
	public void submitsAchievementStepsAndScores() {
		installPlayServices();
		open().start();
		ShadowLooper.idleMainLooper();
		// The stub's maps are static and keep entries across tests, so these ids are cleared
		// first.
		Games.Achievements.steps.remove("first-win");
		Games.Leaderboards.scores.remove("high");
		assertTrue(PlayService.submitAchievement("first-win"));
		// Each submit adds one step, so two calls total 2.
		assertTrue(PlayService.submitAchievement("first-win"));
		assertEquals(Integer.valueOf(2), Games.Achievements.steps.get("first-win"));
		assertTrue(PlayService.submitLeaderboard("high", 420));
		// The score reaches the leaderboard once, as a long.
		assertEquals(Arrays.asList(420L), Games.Leaderboards.scores.get("high"));
	}

	@Test
	public void sendsNothingWhileNotConnected() {
		// Submits return false and record nothing, both with no client at all and after open()
		// without start.
		assertFalse(PlayService.submitAchievement("offline"));
		installPlayServices();
		open();
		assertFalse(PlayService.submitAchievement("offline"));
		assertFalse(PlayService.submitLeaderboard("offline", 1));
		assertNull(Games.Achievements.steps.get("offline"));
		assertNull(Games.Leaderboards.scores.get("offline"));
	}

	@Test
	public void cancelWhileConnecting() {
		installPlayServices();
		PlayService screen = open().start().get();
		// Pressing Cancel before onConnected arrives sets result to -2 and finishes the screen.
		button(screen).performClick();
		assertEquals("Canceled..", screen.status.getText().toString());
		assertEquals(-2, PlayService.result);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void reportsMissingPlayServices() {
		// Without the Play services package, the screen says so, offers OK and builds no client.
		// Pressing OK gives -2.
		PlayService screen = open().get();
		assertEquals("Google Play Service is not available.", screen.status.getText().toString());
		assertEquals("OK", button(screen).getText().toString());
		assertNull(PlayService.mGamesClient);
		button(screen).performClick();
		assertEquals(-2, PlayService.result);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void triesAResolutionOnceThenReportsFailure() {
		installPlayServices();
		PlayService screen = open().get();
		PendingIntent fix = PendingIntent.getActivity(screen, 0, new Intent("fix"), PendingIntent.FLAG_IMMUTABLE);
		// The first failure that carries a resolution starts it with request code 1001.
		screen.onConnectionFailed(new ConnectionResult(4, fix));
		ShadowActivity.IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
		assertEquals(fix.getIntentSender(), request.intentSender);
		assertEquals(1001, request.requestCode);
		// A second failure does not start the resolution again. The screen gives up and shows the
		// unable-to-connect text.
		screen.onConnectionFailed(new ConnectionResult(4, fix));
		assertSame(request, shadowOf(screen).getLastIntentSenderRequest());
		assertEquals("Unable to connect to Google Play Service.", screen.status.getText().toString());

		PlayService other = open().get();
		// A failure without a resolution gives up at once.
		other.onConnectionFailed(new ConnectionResult(4, null));
		assertNull(shadowOf(other).getLastIntentSenderRequest());
		assertEquals("Unable to connect to Google Play Service.", other.status.getText().toString());
	}

	@Test
	public void connectsAfterTheUserCompletesTheResolution() {
		installPlayServices();
		PlayService screen = open().get();
		PendingIntent fix = PendingIntent.getActivity(screen, 0, new Intent("fix"), PendingIntent.FLAG_IMMUTABLE);
		screen.onConnectionFailed(new ConnectionResult(4, fix));
		// RESULT_OK for request 1001 starts a new connection, which completes once the looper
		// runs.
		shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertEquals("Connected", screen.status.getText().toString());
		assertEquals(1, PlayService.result);
	}

	@Test
	public void reconnectsWhenTheResolutionCannotBeSent() {
		installPlayServices();
		PlayService screen = open().get();
		// Makes starting the resolution throw SendIntentException, after which the screen tries to
		// connect again.
		shadowOf(screen).setThrowIntentSenderException(true);
		PendingIntent fix = PendingIntent.getActivity(screen, 0, new Intent("fix"), PendingIntent.FLAG_IMMUTABLE);
		screen.onConnectionFailed(new ConnectionResult(4, fix));
		assertEquals("Reconnecting...", screen.status.getText().toString());
	}

	@Test
	public void suspendEndsTheScreenAndBackDoesNot() {
		installPlayServices();
		PlayService screen = open().get();
		// Back is ignored while connecting, but a suspended connection cancels with -2 and
		// finishes the screen.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		screen.onConnectionSuspended(1);
		assertEquals("Canceled..", screen.status.getText().toString());
		assertEquals(-2, PlayService.result);
		assertTrue(screen.isFinishing());
	}
}
