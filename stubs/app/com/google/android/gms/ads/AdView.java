// Stand-in for the ad network's banner view: the ad network is not rebuilt. It shows a solid
// placeholder for the ad unit it is given, and loads nothing from any network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.rgb(255, 220, 90));
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
		setMinHeight(120);
		setText("Ad");
	}

	public void setAdUnitId(String adUnitId)
	{
		setContentDescription("Ad " + adUnitId);
	}
}
