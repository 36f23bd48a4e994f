// Stand-in for Google Maps' map fragment: shows an empty area and holds a GoogleMap that keeps
// its markers, camera and settings in memory (nothing is rendered).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFD9E8D0);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
