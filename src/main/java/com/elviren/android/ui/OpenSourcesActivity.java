/*
 * Shows the text of the bundled "apache_license.txt" asset in a text view, with an up button that
 * acts as back. Each time the screen starts, it records a screen view with the app's analytics
 * tracker.
 */
package com.elviren.android.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elviren.android.ElviRenApp;
import com.elviren.android.R;
import com.elviren.lib.android.ui.MWNActivity;

import java.io.IOException;
import java.io.InputStream;

public class OpenSourcesActivity extends MWNActivity {
	
	TextView licenseText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_source);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        View contentView = findViewById(android.R.id.content);
        // Top padding is set to the action bar height and bottom padding to zero, while the left
        // and right padding are kept.
        contentView.setPadding(contentView.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.ab_height), contentView.getPaddingRight(), 0);
        
        licenseText = (TextView) findViewById(R.id.licenseTextView);
        
        // A read failure is only logged, and the text view keeps whatever the layout gave it.
        try {
			populateLicense();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up behaves like back, so it returns to whichever screen opened this one.
            onBackPressed();
            return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void populateLicense() throws IOException {
		// Reads the whole asset into one buffer sized by available() and decodes it with the
		// platform default charset.
		InputStream inputStream =  getAssets().open("apache_license.txt");
		int size = inputStream.available();
		byte[] buffer = new byte[size];
		inputStream.read(buffer);
		inputStream.close();
		String text = new String(buffer);
		licenseText.setText(text);
		
	}
	
	@Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so each return to the screen sends another screen view.
        Tracker t = ((ElviRenApp) getApplication()).getTracker(
                ElviRenApp.TrackerName.APP_TRACKER);
        t.setScreenName("Open Source Licenses");

        // Send a screen view. 
        t.send(new HitBuilders.AppViewBuilder().build());
    }
    
    @Override
    public void onStop() {
        super.onStop();


    }
}
