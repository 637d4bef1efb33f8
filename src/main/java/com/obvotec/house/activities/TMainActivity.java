/*
 * Reuses MainActivity's setup, view lookup, logic and version check, but first inflates its own
 * layout, activity_t_main.
 */
package com.obvotec.house.activities;

import android.os.Bundle;

import com.obvotec.house.R;

public class TMainActivity extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t_main);
		initViews();
        initLogic();
        checkVersion();
	}
}
