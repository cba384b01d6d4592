/*
 * Exposes a fresh authenticator's binder to the account framework on each bind.
 */
package com.elviren.lib.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MWNAuthenticatorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new MWNAbstractAccountAuthenticator(this).getIBinder();
	}

}
