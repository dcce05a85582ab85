/*
 * Shows a fixed help screen under a white action bar titled Mis Sitios. It slides in on create and
 * slides back on pause, and tapping the action bar icon finishes it.
 */
package com.cyvavia.sitioslite;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;

/**
 * Shows the app's help text.
 */
public class Ayuda extends Activity {

	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setContentView(R.layout.ayuda);

		actionBar = getActionBar();
		actionBar.setIcon(R.drawable.logomenuvolver);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		actionBar.setSubtitle("Ayuda");
		// Html.fromHtml makes the title black so it shows on the white background set just above.
		actionBar.setTitle(Html.fromHtml("<font color='#000000'>Mis Sitios</font>"));
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	public void onPause() {
		// This runs on every pause, so the reverse slide is asked for whether the screen closes or
		// is only covered by another.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
