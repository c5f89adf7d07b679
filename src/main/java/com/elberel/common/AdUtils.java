/*
 * Adds an AdWhirl ad layout to the adview container of the given decor view, unless the ads
 * preference is false. The preference defaults to true, so ads show until a user turns them off.
 */
package com.elberel.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.facebook.android.R;

public class AdUtils {

	public static void handleAds(View decorView, Activity activity) {
		Context context = activity.getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean ads = prefs.getBoolean(context.getString(R.string.pref_ads), true);

		if (ads) {
			// This requires the decor view to contain a LinearLayout with the adview id.
			LinearLayout adview= (LinearLayout) decorView.findViewById(R.id.adview);
			AdWhirlLayout adWhirLayout = new AdWhirlLayout(activity, activity.getString(R.string.adwhirl_api_key));
			adview.addView(adWhirLayout);
		}
	}

}
