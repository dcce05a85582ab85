/*
 * Stand-in for the Google Maps Android API, which draws nothing without the Google Play services
 * app on the device. Only the members this app calls: a fragment whose view is the plain map of
 * GoogleMap.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {

	private GoogleMapOptions options = new GoogleMapOptions();
	private GoogleMap map;
	private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

	public static MapFragment newInstance(GoogleMapOptions options) {
		MapFragment fragment = new MapFragment();
		fragment.options = options;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(getActivity(), options.mapType);
		for (OnMapReadyCallback callback : waiting) {
			callback.onMapReady(map);
		}
		waiting.clear();
		return map.view;
	}

	/** Hands over the map once its view exists. */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (map != null) {
			callback.onMapReady(map);
		} else {
			waiting.add(callback);
		}
	}
}
