/*
 * Tests signing up and in, the account sync and the authenticator by sending requests through
 * Requests, which uses the app's request manager against the back end started for each test. After
 * each request the stored user is read again through user(), so each check sees what that request
 * left behind. Sign-up stores a token in the user and in AccountManager, and a second sign-up with
 * the same email is refused. A wrong password keeps the token, and a right one yields a token that
 * the user then holds.
 */
package com.elviren.lib.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.elviren.android.ElviRenApp;
import com.elviren.host.HostedTest;
import com.elviren.host.Requests;
import com.elviren.lib.android.models.User;
import com.elviren.lib.android.ui.LoginActivity;
import com.elviren.lib.android.utilities.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signing up and in, the account sync, and the authenticator, through the app's request path. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends HostedTest {



    private static User user() {
        return ElviRenApp.getUserManager(RuntimeEnvironment.getApplication()).getUser(true);
    }

    @Test
    public void signUpStoresTheAccountAndSignInChecksThePassword() throws Exception {
        Requests signUp = Requests.signUp("ann@example.com", "94105");
        String token = signUp.result.getString(AccountManager.KEY_AUTHTOKEN);
        assertNotNull(token);
        assertEquals(token, user().token);
        assertEquals("ann@example.com", user().email);
        assertEquals("94105", user().zipCode);
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        // The account is keyed by the email and UserManager.ACCOUNT_TYPE, and AccountManager holds
        // the same token under AUTH_TOKEN_TYPE.
        assertEquals(token, am.peekAuthToken(new Account("ann@example.com", UserManager.ACCOUNT_TYPE),
                UserManager.AUTH_TOKEN_TYPE));

        Requests taken = Requests.signUp("ann@example.com", "94105");
        // A refused sign-up answers with an error array per field, here under "email", and with no
        // account name.
        assertArrayEquals(new String[] {"has already been taken"}, taken.result.getStringArray("email"));
        assertNull(taken.result.getString(AccountManager.KEY_ACCOUNT_NAME));

        Requests wrong = Requests.run(MWNRequestFactory.REQUEST_TYPE_AUTHENTICATION, true,
                "user[email]", "ann@example.com", "user[password]", "wrong-one");
        assertArrayEquals(new String[] {"is incorrect"}, wrong.result.getStringArray("password"));
        // The failed sign-in leaves the token from sign-up in place.
        assertEquals(token, user().token);

        Requests right = Requests.run(MWNRequestFactory.REQUEST_TYPE_AUTHENTICATION, true,
                "user[email]", "ann@example.com", "user[password]", "secret1");
        String newToken = right.result.getString(AccountManager.KEY_AUTHTOKEN);
        assertNotNull(newToken);
        assertEquals(newToken, user().token);
    }

    @Test
    public void accountSyncKeepsTheTokenAndBringsBackFollowsCategoriesAndTopics() throws Exception {
        Requests.signUp("ann@example.com", "10001");
        String token = user().token;
        // Follows one category of provider 3 and saves a topic before the sync, so the sync has
        // more to bring back than the categories.
        Requests.run(MWNRequestFactory.REQUEST_TYPE_CREATE_USERTO_PROVIDER, true,
                "userto_provider[provider_id]", "3", "userto_provider[category_id]", "1");
        Requests.run(MWNRequestFactory.REQUEST_TYPE_CREATE_TOPIC, true, "topic[search]", "budget");

        Requests.run(MWNRequestFactory.REQUEST_TYPE_USER_ACCOUNT_INFO, false, "id", String.valueOf(user().id));

        User user = user();
        // The sync must keep the token that the sign-up stored.
        assertEquals(token, user.token);
        assertEquals(4, user.categories.size());
        assertEquals(1, user.userToProviders.size());
        assertEquals(3, user.userToProviders.get(0).provider_id);
        assertEquals(1, user.providers.size());
        assertEquals("Nation Today", user.providers.get(0).name);
        assertEquals(1, user.topics.size());
        assertEquals("budget", user.topics.get(0).query.getSearch());
    }

    @Test
    public void authenticatorGivesTheStoredTokenOrAskForLogin() throws Exception {
        MWNAbstractAccountAuthenticator authenticator = new MWNAbstractAccountAuthenticator(RuntimeEnvironment.getApplication());
        Account account = new Account("ann@example.com", UserManager.ACCOUNT_TYPE);
        // No account is stored yet, so the authenticator answers with an intent for LoginActivity
        // that carries the account name as ACCOUNT_NAME.
        Bundle login = authenticator.getAuthToken(null, account, UserManager.AUTH_TOKEN_TYPE, null);
        Intent intent = login.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ann@example.com", intent.getStringExtra("ACCOUNT_NAME"));

        String token = Requests.signUp("ann@example.com", "94105").result.getString(AccountManager.KEY_AUTHTOKEN);
        // After sign-up, the same call returns the stored token and the account name, with no
        // login intent.
        Bundle stored = authenticator.getAuthToken(null, account, UserManager.AUTH_TOKEN_TYPE, null);
        assertEquals(token, stored.getString(AccountManager.KEY_AUTHTOKEN));
        assertFalse(stored.containsKey(AccountManager.KEY_INTENT));
        assertTrue(stored.containsKey(AccountManager.KEY_ACCOUNT_NAME));
    }
}
