/*
 * Shows one winery on a Google map from the coordinate and address extras, and offers buttons to
 * jump to the passport or the details screen. The map work happens only when the fragment gives a
 * map back; otherwise a toast is shown, but the buttons still work. Each jump clears the stack
 * above its target and finishes this screen.
 */
package com.rennolio.passport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.urbanairship.UAirship;

/**
 * Shows one winery on the map: a marker at the LAT, LON extras, titled with the Address extra,
 * and the camera centred on it.
 */
public class ShowMapForWineries extends FragmentActivity {

	ImageButton wineryBtn, passportBtn, detailsBtn;
	String lat, lon, address;
	private GoogleMap googleMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);

		// The coordinates arrive as text and are parsed only after the map exists; "38.29" becomes
		// 38.29.
		lat = getIntent().getStringExtra("LAT");
		lon = getIntent().getStringExtra("LON");
		address = getIntent().getStringExtra("Address");

		wineryBtn = (ImageButton) findViewById(R.id.firstBtn);
		passportBtn = (ImageButton) findViewById(R.id.secondBtn);
		detailsBtn = (ImageButton) findViewById(R.id.thirdBtn);

		passportBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(), MyPassport.class);
				// CLEAR_TOP removes everything above an existing MyPassport in the task and brings
				// it forward; finishing drops this map as well.
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});
		detailsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dashboard = new Intent(getApplicationContext(), DetailsActivity.class);
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				finish();
			}
		});

		// getMap gives null when the map cannot be made; the listeners above are already set, so
		// navigation works either way.
		googleMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map1)).getMap();
		if (googleMap == null) {
			Toast.makeText(getApplicationContext(),
					"Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
			return;
		}
		LatLng winery = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.addMarker(new MarkerOptions().position(winery).title(address));
		// Zoom 15 is close to street level; animateCamera moves the view there smoothly rather
		// than jumping.
		CameraPosition camPos = new CameraPosition.Builder().target(winery).zoom(15).build();
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		UAirship.shared().getAnalytics().activityStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		UAirship.shared().getAnalytics().activityStopped(this);
	}
}
