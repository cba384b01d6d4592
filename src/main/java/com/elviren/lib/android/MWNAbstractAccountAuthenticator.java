/*
 * Account authenticator that does no network work itself: whenever credentials are needed, it
 * returns a Bundle holding an Intent for LoginActivity, which the account framework launches. A
 * cached token is handed back directly from the AccountManager. Feature checks always succeed, and
 * credential confirmation, property editing and credential updates return null.
 */
package com.elviren.lib.android;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elviren.lib.android.ui.LoginActivity;

public class MWNAbstractAccountAuthenticator extends AbstractAccountAuthenticator {
	private final Context mContext;

	public MWNAbstractAccountAuthenticator(Context context) {
		super(context);
		mContext = context;
	}
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response,
			String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options)
			throws NetworkErrorException {

		// KEY_ACCOUNT_AUTHENTICATOR_RESPONSE lets the launched activity deliver its result to the
		// waiting AccountManager caller; IS_ADDING_ACCOUNT is set only on this path, not on the
		// getAuthToken intent.
		final Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("ACCOUNT_TYPE", accountType);
		intent.putExtra("AUTH_TYPE", authTokenType);
		intent.putExtra("IS_ADDING_ACCOUNT", true);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}
	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options) throws NetworkErrorException {

		return null;
	}
	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {

		return null;
	}
	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {
		final AccountManager am = AccountManager.get(mContext);

		// peekAuthToken only reads the token cached for this account and type; it never contacts a
		// server, and it returns null if none is stored or the token was invalidated.
		String authToken = am.peekAuthToken(account, authTokenType);

		// If we got an authToken, we return it
		if (!TextUtils.isEmpty(authToken)) {
			final Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
			return result;
		}
		else {
			// With no usable token (null or empty), the code falls back to the login screen,
			// prefilled with the account name, account type and token type.
			final Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			intent.putExtra("ACCOUNT_NAME", account.name);
			intent.putExtra("ACCOUNT_TYPE", account.type);
			intent.putExtra("AUTH_TYPE", authTokenType);

			final Bundle bundle = new Bundle();
			bundle.putParcelable(AccountManager.KEY_INTENT, intent);
			return bundle;
		}
	}
	@Override
	public String getAuthTokenLabel(String authTokenType) {

		// Only the exact string "My World News" gets the full label; any other type, such as
		// "read", yields "read (Label)".
		if ("My World News".equals(authTokenType)) {
			return "Full access to a MWN account";
		} else {
			return authTokenType + " (Label)";
		}
	}
	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) throws NetworkErrorException {

		final Bundle result = new Bundle();
		// Reports every requested feature as supported, whatever the account or feature list.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
		return result;
	}
	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {

		return null;
	}

}
