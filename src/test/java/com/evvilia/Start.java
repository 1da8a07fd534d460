package com.evvilia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, under Robolectric as the host: launches the manifest's launcher activity as Android
 * does, then prints getlog() as the native engine reads it through JNI. Run it with
 * mvn -q test -Dtest=Start (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Robolectric.buildActivity(main, launch).setup();
		Method getlog = Engine.class.getDeclaredMethod("getlog");
		getlog.setAccessible(true);
		System.out.print(getlog.invoke(null));
	}
}
