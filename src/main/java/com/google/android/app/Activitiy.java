package com.google.android.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity base that puts the ad layer into the activity's life.
 */
public class Activitiy extends Activity {
	Loader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader = new Loader(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loader.onResume();
	}

	@Override
	protected void onPause() {
		loader.onPause();
		super.onPause();
	}
}
