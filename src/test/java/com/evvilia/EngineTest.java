/*
 * Drives the Engine activity under Robolectric and checks the helpers that the native game calls:
 * sounds, master volume, dialogs, a URL, the log, joystick detection and network details. Each
 * test starts from a freshly set-up Engine. call() reaches the helpers by name through reflection,
 * so renaming a helper breaks these tests. Sound tests read Engine's static soundobjvector to get
 * the MediaPlayer behind an id. Results are read back through Robolectric shadows of the players,
 * dialogs, audio, input and Wi-Fi services.
 */
package com.evvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.InputDevice;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.AppEventsLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	/**
	 * Kept so a test can move the activity through later lifecycle steps, such as pause.
	 */
	private ActivityController<Engine> controller;
	private Engine engine;

	@Before
	public void launch() {
		// setup() runs create, start and resume, so every test begins with a resumed Engine.
		controller = Robolectric.buildActivity(Engine.class).setup();
		engine = controller.get();
	}

	/** Calls one of Engine's helpers by reflection, as the native game does through JNI. */
	private Object call(String name, Object... args) throws Exception {
		// Takes the first declared method with that name and ignores parameter types, so each
		// helper name must be unique within Engine.
		for (Method m : Engine.class.getDeclaredMethods())
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(engine, args);
			}
		throw new NoSuchMethodException(name);
	}

	@SuppressWarnings("unchecked")
	private static MediaPlayer player(int soundid) throws Exception {
		// soundobjvector is static, so it is read with a null receiver. The first entry with a
		// matching id wins, and null means no listed player has that id, for instance after
		// stopsound.
		Field f = Engine.class.getDeclaredField("soundobjvector");
		f.setAccessible(true);
		for (SoundObj so : (Vector<SoundObj>) f.get(null))
			if (so.soundid == soundid) return so.m;
		return null;
	}

	@Test
	public void startsAsTheInstanceAndKeepsTheScreenOn() {
		assertSame(engine, Engine.getInstance());
		// The keep-screen-on flag must already be on the window when setup() returns.
		assertTrue((engine.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void resumeAndPauseReportAppEvents() {
		// The resume in setup() must have reported the app as active to the logger, and pausing
		// must report it inactive.
		assertTrue(AppEventsLogger.active);
		controller.pause();
		assertFalse(AppEventsLogger.active);
	}

	@Test
	public void playsControlsAndStopsSounds() throws Exception {
		// Gives every data source a 1000 ms duration with no preparation delay, so the shadow
		// players can be prepared and started for any path.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// This /apk/ name must load, while /apk/missing in the next test gives -1. The plain path
		// below is handed to the player unchanged, as the data-source check shows.
		int asset = (Integer) call("playsound", "/apk/hit", 1f, 1f, false);
		int file = (Integer) call("playsound", "/sdcard/music.ogg", 1f, 1f, true);
		assertTrue(asset > 0);
		// Ids are handed out in sequence: the second sound gets the first id plus one.
		assertEquals(asset + 1, file);
		MediaPlayer m = player(file);
		assertEquals(DataSource.toDataSource("/sdcard/music.ogg"), shadowOf(m).getDataSource());
		// statussound gives 1 for a playing sound.
		assertEquals(1, call("statussound", file));
		call("volumesound", file, 0.25f, 0.5f);
		// volumesound sets the left and right channels separately.
		assertEquals(0.25f, shadowOf(m).getLeftVolume(), 0);
		assertEquals(0.5f, shadowOf(m).getRightVolume(), 0);
		call("stopsound", file);
		// stopsound must leave the player released (END state) and drop it from soundobjvector.
		// After that, the id reports 0.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(m).getState());
		assertEquals(null, player(file));
		assertEquals(0, call("statussound", file));
	}

	@Test
	public void soundFailuresAndIdleSounds() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		int first = (Integer) call("playsound", "/apk/hit", 1f, 1f, false);
		// A failed load returns -1 and uses up no id, so the next good load still gets first + 1.
		assertEquals(-1, call("playsound", "/apk/missing", 1f, 1f, false));
		assertEquals(first + 1, call("playsound", "/apk/hit", 1f, 1f, false));
		// An id that was never handed out reports 0 rather than failing.
		assertEquals(0, call("statussound", -7));
		MediaPlayer paused = player(first);
		paused.pause();
		// Volume changes are skipped for a paused sound, so its left volume stays at the initial
		// 1. statussound then reports it as 0, the same as a stopped sound.
		call("volumesound", first, 0.1f, 0.1f);
		assertEquals(1f, shadowOf(paused).getLeftVolume(), 0);
		assertEquals(0, call("statussound", first));
	}

	@Test
	public void setsAndCopiesMasterVolume() throws Exception {
		AudioManager audio = engine.getSystemService(AudioManager.class);
		// Half of full volume must set the music stream to 7 here.
		call("setmastervolume", 0.5f);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// getmastervolume returns the ring stream as a fraction, so a ring volume of 5 gives 5/7.
		// It also writes the music stream, which then reads 10.
		assertEquals(5f / 7, (Float) call("getmastervolume"), 1e-6);
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// In silent and vibrate modes the level is 0 whatever the ring volume, and the music
		// stream is set to 0 as well.
		for (int mode : new int[] {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE}) {
			audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
			audio.setRingerMode(mode);
			assertEquals(0f, (Float) call("getmastervolume"), 0);
			assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}

	@Test
	public void showsMessageDialogAndInput() throws Exception {
		// showmessage gives a single Close button, in the negative slot.
		call("showmessage", "Title", "Hello");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(d).getTitle());
		assertEquals("Hello", shadowOf(d).getMessage());
		assertEquals("Close", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

		// showdialog asks for a choice with OK and Cancel.
		call("showdialog", "Quit", "Sure?");
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit", shadowOf(d).getTitle());
		assertEquals("Sure?", shadowOf(d).getMessage());
		assertEquals("OK", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Cancel", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		Engine.dialogresult(1); // links only once the meta-data's library is loaded

		// Checked once with a message and once with null. A null message must show as empty text
		// rather than fail.
		for (String msg : new String[] {"Name?", null}) {
			call("showinput", "Player", msg, "Ann");
			d = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog's custom view holds the message label at index 0 and the prefilled input
			// at index 1.
			ViewGroup layout = (ViewGroup) shadowOf(d).getView();
			assertEquals("Player", shadowOf(d).getTitle());
			assertEquals(msg == null ? "" : msg, ((TextView) layout.getChildAt(0)).getText().toString());
			assertEquals("Ann", ((TextView) layout.getChildAt(1)).getText().toString());
			assertEquals("OK", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			assertEquals("Cancel", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		}
	}

	@Test
	public void showsUrl() throws Exception {
		// showurl is static and starts a VIEW intent for the given address from the Engine
		// activity.
		Engine.showurl("https://example.org/help");
		Intent i = shadowOf(engine).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse("https://example.org/help"), i.getData());
	}

	@Test
	public void logsVersionMemoryAndJoysticks() throws Exception {
		// Adds a named input device so the joystick line of the log has a known entry.
		shadowOf(engine.getSystemService(InputManager.class)).addInputDevice(ShadowInputDevice.makeInputDeviceNamed("Pad One"));
		String log = (String) call("getlog");
		// The log is three newline-ended lines. Memory is a plain byte count, and the joystick
		// line lists device names, each followed by a space, so other devices may come before Pad
		// One.
		assertTrue(log, log.matches("Android:35\nMemory:\\d+Bytes\nJoystick:(.+ )?Pad One \n"));
	}

	@Test
	public void findsJoysticksByName() throws Exception {
		InputManager input = engine.getSystemService(InputManager.class);
		// A keyboard name alone must not count as a joystick.
		shadowOf(input).addInputDevice(ShadowInputDevice.makeInputDeviceNamed("AT Keyboard"));
		assertEquals(false, call("isJoystick"));
		InputDevice joystick = ShadowInputDevice.makeInputDeviceNamed("USB JOYSTICK");
		// Gives the second device its own id, distinct from the keyboard's.
		ReflectionHelpers.setField(joystick, "mId", 1);
		shadowOf(input).addInputDevice(joystick);
		assertEquals(true, call("isJoystick"));
	}

	@Test
	public void findsGamepads() throws Exception {
		// A name containing GamePad counts too, not only JOYSTICK.
		shadowOf(engine.getSystemService(InputManager.class)).addInputDevice(ShadowInputDevice.makeInputDeviceNamed("Wireless GamePad"));
		assertEquals(true, call("isJoystick"));
	}

	@Test
	public void readsWifiNameAndAddresses() throws Exception {
		WifiManager wifi = engine.getSystemService(WifiManager.class);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 5}));
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo holds IPv4 addresses as little-endian ints, so the bytes 0a 00 00 01 read as
		// 10.0.0.1.
		dhcp.gateway = 0x0100000a;
		shadowOf(wifi).setDhcpInfo(dhcp);
		wifi.setWifiEnabled(true);
		// The SSID is expected with its surrounding quotes.
		assertEquals("\"home\"", Engine.getlocalname());
		// getallinterface(0) joins the local address, the gateway and the MAC with single spaces.
		assertEquals("10.0.0.5 10.0.0.1 02:11:22:33:44:55", Engine.getallinterface(0));
	}

	@Test
	public void readsInterfacesWithWifiOff() throws Exception {
		// With Wi-Fi off, the helper must still answer with addresses from another source.
		engine.getSystemService(WifiManager.class).setWifiEnabled(false);
		String r = Engine.getallinterface(0);
		// The same address must appear twice, followed by six colon-separated numbers, and the
		// first address must not be loopback.
		assertTrue(r, r.matches("(\\d+\\.\\d+\\.\\d+\\.\\d+) \\1 \\d+(:\\d+){5}"));
		assertNotEquals("127.0.0.1", r.split(" ")[0]);
	}
}
