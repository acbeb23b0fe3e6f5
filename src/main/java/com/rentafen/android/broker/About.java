package com.rentafen.android.broker;

import android.app.Activity;
import android.os.Bundle;

/**
 * The about screen of the list's menu.
 */
public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
	}
}
