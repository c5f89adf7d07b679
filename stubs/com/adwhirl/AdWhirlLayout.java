// Stand-in for the AdWhirl ad library: a plain "Ad" banner placeholder, 50dp tall, full width.
package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdWhirlLayout extends TextView {
	public AdWhirlLayout(Activity activity, String keyAdWhirl) {
		super(activity);
		setText("Ad");
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF333333);
		setGravity(Gravity.CENTER);
		int height = Math.round(50 * activity.getResources().getDisplayMetrics().density);
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}
}
