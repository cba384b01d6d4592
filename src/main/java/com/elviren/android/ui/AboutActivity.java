/*
 * Shows the about screen, whose licence entry opens OpenSourcesActivity, and returns to the
 * previous screen when the action bar's up arrow is pressed.
 */
package com.elviren.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.elviren.android.R;
import com.elviren.lib.android.ui.MWNActivity;

/**
 * About the app, with the way to the open source licences.
 */
public class AboutActivity extends MWNActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// This is the only view given the activity as its click listener, so onClick opens the
		// licences without checking which view was tapped.
		findViewById(R.id.open_source_licenses).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, OpenSourcesActivity.class));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up behaves the same as Back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
