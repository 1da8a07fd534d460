/*
 * Runs a native-code game inside a NativeActivity and offers it static helpers for sound, dialogs,
 * volume, links and network details, all reaching the platform through the single activity stored
 * in instance. Sounds are MediaPlayer objects kept in a static Vector under increasing integer
 * ids: playsound issues an id, and the stop, volume and status helpers look it up. Dialogs are
 * built on the UI thread through runOnUiThread, with text passed in static fields. Button presses
 * go back to native code through the two native callbacks. Every helper needs the activity
 * constructed first, since each dereferences instance.
 */
package com.evvilia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class Engine extends NativeActivity {
        /**
         * Set by the constructor, so it holds the most recently created activity; every static
         * helper here reads it and would fail with a NullPointerException if called before
         * construction.
         */
        public static Engine instance = null;
        public Engine() {
                super();
                instance = this;
        }
    @Override
    public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The screen stays on for as long as this activity's window is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
	protected void onResume() {
			super.onResume();
			 // The logger class is looked up by name so the app runs without that library; if the
			 // class or method is absent the exception is swallowed. activateApp is static, hence
			 // invoke with a null target.
			 try {
				 Class<?> act = Class.forName("com.facebook.AppEventsLogger");
				 Method ac = act.getMethod("activateApp", android.content.Context.class);
				 ac.invoke(null, this);
			 } catch(Exception e) {
			 }
	}
    @Override
 	protected void onPause() {
 			super.onPause();
 			 // Paired with the activation in onResume, so the logger sees each foreground span
 			 // end.
 			 try {
 				 Class<?> act = Class.forName("com.facebook.AppEventsLogger");
 				 Method ac = act.getMethod("deactivateApp", android.content.Context.class);
 				 ac.invoke(null, this);
 			 } catch(Exception e) {
 			 }
 	}
 
	public static Activity getInstance() {
			return instance;
	}
    	private boolean isJoystick()
    	{
				// Returns true as soon as any input device's name contains "game" or "joystick" in
				// any case; e.g. "USB Gamepad" lowercases to "usb gamepad" and matches.
				// Lowercasing with the English locale keeps the match from depending on the device
				// language.
				int [] input  = InputDevice.getDeviceIds();
				for (int i=0;i<input.length;i++) {
					String s = InputDevice.getDevice(input[i]).getName();
					s=s.toLowerCase(Locale.ENGLISH);
					if (s.indexOf("game")!=-1||s.indexOf("joystick")!=-1)
							return true;
				}
				return false;
    	}
	/**
	 * Last id handed out; it starts at 0, so the first successful playsound returns 1 and no id
	 * equals the failure value -1.
	 */
	private static int soundid=0;
	/**
	 * Registry of players: an entry is added only after a successful start and removed only by
	 * stopsound, so a finished non-looping sound stays listed and reports not playing.
	 */
	private static Vector<SoundObj> soundobjvector=new Vector<SoundObj>();
	private static void stopsound(int soundid)
	{
				try {
							// Indices run up to capacity(), which can exceed the element count;
							// get on such an index throws and the inner catch moves on, so the
							// loop still ends. Ids are unique, so the first match is the only one.
							for (int i=0;i<soundobjvector.capacity();i++) {
								try {
											SoundObj so=soundobjvector.get(i);
											if(so.soundid==soundid) {
												 // Stop, then release the native player, then drop
												 // the entry; the return ends the loop right after
												 // remove shifts the later elements down.
												 so.m.stop();
												 so.m.release();
												 soundobjvector.remove(i);
												 return;
											}
								}catch(Exception e){}
							}
				}catch(Exception e){}
	}
	private static void setmastervolume(float gain)
	{
				// The fraction gain scales the music stream's maximum and is truncated; e.g. a
				// maximum of 15 and a gain of 0.5 give level 7. Flags 0 shows no volume UI.
				AudioManager audioManager = (AudioManager)instance.getSystemService(Context.AUDIO_SERVICE);
				float maxvolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int)(maxvolume * gain),0);
	}
        private static float getmastervolume()
        {
				// Reads the ring stream level as a fraction, forces it to 0 in silent or vibrate
				// mode, applies it to the music stream and returns it. E.g. ring 5 of 7 gives
				// about 0.714, which sets music level 10 of 15.
				AudioManager audioManager = (AudioManager)instance.getSystemService(Context.AUDIO_SERVICE);
			        float ringmax=audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			        float ringvolume=audioManager.getStreamVolume(AudioManager.STREAM_RING);
			        switch (audioManager.getRingerMode()) {
			                case AudioManager.RINGER_MODE_SILENT:
			            	ringvolume=0;
			                break;
			                case AudioManager.RINGER_MODE_VIBRATE:
			                // This case falls into default, which only breaks, so vibrate gives
			                // the same 0 as silent.
			                ringvolume=0;
			                default:
			                break;
			        }
			        setmastervolume(ringvolume/ringmax);
			        return (ringvolume/ringmax);
        }
	private static void volumesound(int soundid,float left,float right)
	{
				try {
							for (int i=0;i<soundobjvector.capacity();i++) {
								try {
											SoundObj so=soundobjvector.get(i);
											if(so.soundid==soundid) {
												 // Volume changes only while the sound is playing; a
												 // paused or finished sound and an unknown id are
												 // left as they are.
												 if (so.m.isPlaying()) {
														so.m.setVolume(left,right);
												 } 
											}
								}catch(Exception e){}
							}
				}catch(Exception e){}
	}
	private static int statussound(int soundid)
	{
				try {
							for (int i=0;i<soundobjvector.capacity();i++) {
								try {
											SoundObj so=soundobjvector.get(i);
											if(so.soundid==soundid) {
												 // 1 while playing, 0 once stopped or finished; the 0
												 // after the loop also covers an unknown id.
												 return (so.m.isPlaying()?1:0);
											}
								}catch(Exception e){}
							}
				}catch(Exception e){}
				return 0;
	}
	/**
	 * Returns the new sound's id, or -1 if opening, preparing or starting failed.
	 */
	private static int playsound(String filename,float volumeleft,float volumeright,boolean loop)
	{
				 int r=-1;
				 MediaPlayer m = null;
				 try {
										m = new MediaPlayer();
										// A "/apk/" prefix names a packaged asset: the prefix is
										// cut and ".ogg" appended, e.g. "/apk/sfx/jump" opens
										// asset "sfx/jump.ogg". Any other string is passed to
										// setDataSource as a path or URI.
										if (filename.startsWith("/apk/")) {
												String name=filename.substring(5);
												AssetFileDescriptor descriptor=instance.getAssets().openFd(name+".ogg");
												m.setDataSource(descriptor.getFileDescriptor(),descriptor.getStartOffset(),descriptor.getLength());
												descriptor.close();
										} else
										m.setDataSource(filename);
										m.setAudioStreamType(AudioManager.STREAM_MUSIC);
										m.setVolume(volumeleft,volumeright);
										m.setLooping(loop);
										// prepare is synchronous and blocks the calling thread
										// until the source is ready.
										m.prepare();
										m.start();
										// The id advances only after start succeeded, so a failed
										// attempt uses up no id.
										soundid++;
										SoundObj s=new SoundObj();
										s.soundid=soundid;
										s.m = m;
										soundobjvector.add(s);
										r=soundid;
				} catch(Exception e) {
										// A player that failed to open or start is released, not leaked.
										if (m!=null) m.release();
				}
				return r;
	}
	/**
	 * These fields carry the text from the caller to a Runnable that runs later on the UI thread;
	 * the Runnable reads them when it runs, not when it is posted.
	 */
	static String showtitle=null;
	static String showmsg = null;
	static EditText showin=null;
	static String showtext= null;
	static int showres = 0;
	/**
	 * An information dialog with one Close button; nothing is reported back to native code.
	 */
	private static void showmessage(String title,String msg)
	{
			showmsg = msg;
			showtitle = title;
			instance.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(instance);
				alert.setTitle(showtitle);
				alert.setMessage(showmsg);
				alert.setNegativeButton("Close",null);
				alert.show();
			}});
	}
	private static void showdialog(String title,String msg)
	{
			showmsg = msg;
			showtitle = title;
			// Load the native library named in the activity's meta-data
	        try {
		            // The library name comes from the activity's android.app.lib_name meta-data,
		            // the same entry NativeActivity uses; any failure here is ignored and the
		            // dialog is still shown.
		            ActivityInfo info = instance.getPackageManager().getActivityInfo(instance.getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
		            String libname = info.metaData.getString("android.app.lib_name");
		            System.loadLibrary(libname);
	        }catch(Exception e){}
			instance.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(instance);
				alert.setTitle(showtitle);
				alert.setMessage(showmsg);
				// Below Lollipop, OK calls dialogresult(1) and Cancel dialogresult(0). From
				// Lollipop on, both buttons have null listeners, so they only dismiss the dialog
				// and no result is sent.
				if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int whichButton) {
										dialogresult(1);
									}
							  });
						alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int whichButton) {
									  dialogresult(0);
									}
							  });
				} else {
						alert.setPositiveButton("OK",null);
						alert.setNegativeButton("Cancel",null);
				}
				alert.show();
			}});
	}
	/**
	 * text fills in the edit field, and a null msg shows as an empty
	 * label.
	 */
	private static void showinput(final String title, final String msg,final String text)
	{
			showmsg = msg;
			showtext = text;
	       	try {
		            ActivityInfo info = instance.getPackageManager().getActivityInfo(instance.getComponentName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
		            String libname = info.metaData.getString("android.app.lib_name");
		            System.loadLibrary(libname);
	        }catch(Exception e){}
			instance.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(instance);
     				// Vertical layout: the message label above an edit field prefilled with text.
     				final LinearLayout layout = new LinearLayout(instance);
					layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					showin = new EditText(instance);
					showin.setText(showtext);
					showin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					TextView textview = new TextView(instance);
					textview.setText(msg == null?"":msg);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.addView(textview);
					layout.addView(showin);
					alert.setView(layout);
					alert.setTitle(title);
					if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int whichButton) {
										// The current field text is sent with 1 for OK; Cancel
										// also sends the text, with 0.
										dialoginputresult(showin.getText().toString(),1);
									}
							  });
						alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int whichButton) {
									  dialoginputresult(showin.getText().toString(),0);
									}
							  });
					} else {
						alert.setPositiveButton("OK",null);
						alert.setNegativeButton("Cancel",null);
					}
					alert.show();
			}});
	}
	/**
	 * Implemented in the native library and called on the UI thread from the dialog button
	 * handlers.
	 */
	native static void dialogresult(int r);
	native static void dialoginputresult(String text,int r);
	public static void showurl(String url)
	{
				// ACTION_VIEW lets the system pick the app for the URI; if none can handle it,
				// startActivity throws ActivityNotFoundException, which is not caught here.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				instance.startActivity(browserIntent);
	}
	private static String getlog()
	{
			// Builds a text report such as "Android:21\nMemory:123456Bytes\nJoystick:name1 name2
			// \n". The memory figure is the free Java heap, not device memory.
			String s="Android:"+Build.VERSION.SDK_INT+"\n";
			long f=Runtime.getRuntime().freeMemory();
			s+="Memory:"+f+"Bytes\n";
			int [] input  = InputDevice.getDeviceIds();
			s+="Joystick:";
			for (int i=0;i<input.length;i++) {
				s+=InputDevice.getDevice(input[i]).getName()+" ";
			}
			s+="\n";
			return s;
	}
        public static String getlocalname(){
		// Returns the SSID of the current Wi-Fi connection as WifiInfo reports it.
		final WifiManager wifiManager = (WifiManager)instance.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();        
		}
	/**
	 * Returns "ip gateway mac" separated by single spaces, from Wi-Fi data if Wi-Fi is on,
	 * otherwise from the first suitable network interface.
	 */
	public static String getallinterface(int index) {
			String r=null;
			final WifiManager wifiManager=(WifiManager)instance.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				  final WifiInfo wifiInfo=wifiManager.getConnectionInfo();
				  final DhcpInfo dhcpInfo=wifiManager.getDhcpInfo();
          // The Wi-Fi address integer holds the first octet in its low byte; e.g. 0x0100A8C0
          // formats as 192.168.0.1. The gateway below is decoded the same way.
          final int ipaddress=wifiInfo.getIpAddress();
					final String myip=String.format(Locale.ENGLISH,"%d.%d.%d.%d",
								   ipaddress & 0xFF,
                                                                   (ipaddress >> 8) & 0xFF,
                                                                   (ipaddress >> 16) & 0xFF,
                                                                   ipaddress >> 24 & 0xFF);
					final int gatewayaddress=dhcpInfo.gateway;
					final String gatewaystr=String.format(Locale.ENGLISH,"%d.%d.%d.%d",
								   gatewayaddress & 0xFF,
                                                                   (gatewayaddress >> 8) & 0xFF,
                                                                   (gatewayaddress >> 16) & 0xFF,
                                                                   gatewayaddress >> 24 & 0xFF);
					final String mac=wifiInfo.getMacAddress();
					r=myip+" "+gatewaystr+" "+mac;
			} else {
				// These zero values are returned if no interface qualifies or enumeration throws.
				String myip="0.0.0.0";
				String gatewaystr="0.0.0.0";
				String mac="0:0:0:0:0:0";
				try {
						for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
							NetworkInterface intf = en.nextElement();
							// Loopback, virtual and hardware-less interfaces are skipped, so only
							// a physical adapter's address is reported.
							if (intf.isLoopback()) continue;
							if (intf.isVirtual()) continue;
							if (intf.getHardwareAddress()==null) continue;
							for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
								   InetAddress inetAddress = enumIpAddr.nextElement();
								   // Only 4-byte addresses, i.e. IPv4, are used; IPv6 entries are
								   // passed over.
								   if (inetAddress.getAddress().length!=4) continue;
									myip=inetAddress.getHostAddress();
									// No gateway is found on this path, so the interface's own
									// address also fills the gateway field.
									gatewaystr=inetAddress.getHostAddress();
									byte[] m=intf.getHardwareAddress();
									// Each MAC byte is written in decimal, not hex; e.g. bytes
									// 0x00 and 0x1A become "0:26".
									mac=String.format(Locale.ENGLISH,"%d:%d:%d:%d:%d:%d",m[0]&0xFF,m[1]&0xFF,m[2]&0xFF,m[3]&0xFF,m[4]&0xFF,m[5]&0xFF);
									return myip+" "+gatewaystr+" "+mac;
					      }
			      	}
		    	} catch (SocketException ex) {
		    	}
       		r=myip+" "+gatewaystr+" "+mac;
			}       
			return r;
		}
}
