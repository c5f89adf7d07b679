package com.elberel.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TabHost;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its host would: the manifest's launcher activity, the splash running out, the
 * screen it opens and, for a tab screen, its current tab's activity. Each screen is written as a
 * PNG under target/screens/. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		Activity activity = Screens.start(Class.forName(info.activityInfo.name), launcher);
		Screens.write(activity, "1-splash");

		ShadowLooper.idleMainLooper(Long.parseLong(activity.getString(R.string.splash_duration)) / 2 + 100,
				java.util.concurrent.TimeUnit.MILLISECONDS);
		Screens.write(activity, "2-splash-late");
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

		Intent next = shadowOf(activity).getNextStartedActivity();
		Activity screen = Screens.start(Class.forName(next.getComponent().getClassName()), next);
		Screens.write(screen, "3-" + screen.getClass().getSimpleName());
		if (screen instanceof TabActivity) {
			TabHost tabHost = ((TabActivity) screen).getTabHost();
			Intent tab = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
			Activity tabActivity = Screens.start(Class.forName(tab.getComponent().getClassName()), tab);
			Screens.write(tabActivity, "4-" + tabActivity.getClass().getSimpleName());
		}
	}
}
