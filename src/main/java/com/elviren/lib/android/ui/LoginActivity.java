/*
 * Collects the login form, sends one sign-in or sign-up request at a time through
 * MWNRequestManager, and handles the outcome in the RequestListener callbacks. mRequest marks a
 * request in flight: onClick sets it and every callback clears it, so the buttons work again after
 * any answer.
 */
package com.elviren.lib.android.ui;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elviren.android.R;
import com.elviren.lib.android.MWNRequestFactory;
import com.elviren.lib.android.MWNRequestManager;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.HashMap;

/**
 * Signs in (request 0) or signs up (request 16) for AccountManager. Errors the server gives per
 * field are shown on that field. On success the account goes back through the authenticator's
 * response and the screen closes.
 */
public class LoginActivity extends AccountAuthenticatorActivity implements
		RequestManager.RequestListener, View.OnClickListener {

	private EditText mEmail, mPassword, mName, mZip;
	private TextView mStatus;
	private Request mRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mEmail = (EditText) findViewById(R.id.login_email);
		mPassword = (EditText) findViewById(R.id.login_password);
		mName = (EditText) findViewById(R.id.login_name);
		mZip = (EditText) findViewById(R.id.login_zip);
		mStatus = (TextView) findViewById(R.id.login_status);
		findViewById(R.id.sign_in_button).setOnClickListener(this);
		findViewById(R.id.sign_up_button).setOnClickListener(this);
		// Signing in again for a known account: its email is already filled in.
		String accountName = getIntent().getStringExtra("ACCOUNT_NAME");
		if (accountName != null) {
			mEmail.setText(accountName);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks while a request is in flight are ignored, so a double tap sends only one request.
		if (mRequest != null) {
			return;
		}
		// Messages from the previous attempt are cleared so that only this attempt's errors show.
		mStatus.setText(null);
		mEmail.setError(null);
		mPassword.setError(null);
		mName.setError(null);
		mZip.setError(null);
		boolean signUp = v.getId() == R.id.sign_up_button;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user[email]", mEmail.getText().toString());
		params.put("user[password]", mPassword.getText().toString());
		if (signUp) {
			params.put("user[name]", mName.getText().toString());
			params.put("user[zip]", mZip.getText().toString());
		}
		mRequest = MWNRequestFactory.newRequest(signUp ? MWNRequestFactory.REQUEST_TYPE_NEW_USER
				: MWNRequestFactory.REQUEST_TYPE_AUTHENTICATION, params, true);
		mStatus.setText(R.string.loading);
		MWNRequestManager.from(this).execute(mRequest, this);
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		mRequest = null;
		mStatus.setText(null);
		// An account name in the result marks success; setAccountAuthenticatorResult makes
		// AccountAuthenticatorActivity pass this bundle to the account request's response when
		// finish() runs.
		if (resultData.getString(AccountManager.KEY_ACCOUNT_NAME) != null) {
			setAccountAuthenticatorResult(resultData);
			setResult(RESULT_OK, new Intent().putExtras(resultData));
			finish();
			return;
		}
		// Each error field holds its messages, e.g. "password" -> ["is too short"].
		for (String field : resultData.keySet()) {
			String[] messages = resultData.getStringArray(field);
			// Keys whose value is not a string array are skipped.
			if (messages == null) {
				continue;
			}
			// For example, field "password" with ["is too short", "is blank"] becomes "password is
			// too short, is blank".
			String text = field + " " + TextUtils.join(", ", messages);
			EditText view = "email".equals(field) ? mEmail : "password".equals(field) ? mPassword
					: "name".equals(field) ? mName : "zip".equals(field) ? mZip : null;
			if (view != null) {
				view.setError(text);
			} else {
				// Fields with no matching input go to the status line; each one replaces the text,
				// so with several only the last in the bundle's key order stays visible.
				mStatus.setText(text);
			}
		}
	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		mRequest = null;
		// A status of -1 shows the poor-connection message; any other code is shown between the
		// two HTTP error strings, e.g. 503 as http_error_1 + " 503" + http_error_2.
		mStatus.setText(statusCode == -1 ? getString(R.string.error_poor_data_connection)
				: getString(R.string.http_error_1) + " " + statusCode + getString(R.string.http_error_2));
	}

	@Override
	public void onRequestDataError(Request request) {
		mRequest = null;
		mStatus.setText(R.string.error_parsing_stories);
	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		// Custom errors show the same message as data errors, and also clear mRequest.
		onRequestDataError(request);
	}
}
