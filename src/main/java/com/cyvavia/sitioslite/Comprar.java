package com.cyvavia.sitioslite;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

/**
 * Opened instead of saving once the Lite limit of 3 sites is reached. It only tells of the limit
 * and links to the full version in the store; nothing here lifts the limit.
 */
public class Comprar extends Activity {

	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setContentView(R.layout.comprar);

		actionBar = getActionBar();
		actionBar.setIcon(R.drawable.logomenuvolver);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		actionBar.setSubtitle("Versión completa");
		actionBar.setTitle(Html.fromHtml("<font color='#000000'>Mis Sitios</font>"));
		actionBar.setHomeButtonEnabled(true);

		findViewById(R.id.tienda).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same store link, and web fallback, as the play button of Opciones.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://developer?id=EjemploDev&hl=es")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/developer?id=EjemploDev&hl=es")));
				}
			}
		});
	}

	@Override
	public void onPause() {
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
