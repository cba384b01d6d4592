/*
 * Walks a new user from a first launch with no account, through signing up on the login screen,
 * back to the story list with its drawer and landing list. It also checks the field errors the
 * login screen shows when the server refuses a sign-up or a sign-in. The first test pauses and
 * stops the story list activity while LoginActivity runs, then brings it back, matching the
 * lifecycle of one activity covered by another.
 */
package com.elviren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviren.android.R;
import com.elviren.host.App;
import com.elviren.host.Host;
import com.elviren.host.HostedTest;
import com.elviren.host.Requests;
import com.elviren.lib.android.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The first run of a new user: the login screen, then the drawer and the landing page. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends HostedTest {



    @Test
    public void aNewUserSignsUpAndLandsOnTheHomePageWithTheDrawer() throws Exception {
        // Launched with no intent and no account, the activity is expected to stay open in the
        // adding-account state rather than finish.
        ActivityController<StoryListActivity> controller = App.launch(null);
        StoryListActivity activity = controller.get();
        assertTrue(activity.getUserManager().getUser(true).addingAccount());
        assertFalse(activity.isFinishing());

        // The story list is paused and stopped before the login screen is built, then taken
        // through restart, start and resume after login finishes, so its return path runs as it
        // would after being covered. Host.settle is called before the drawer is read.
        controller.pause().stop();
        ActivityController<LoginActivity> login = App.loginScreen();
        App.submit(login.get(), R.id.sign_up_button, "ann@example.com", "secret1");
        assertTrue(login.get().isFinishing());
        controller.restart().start().resume();
        Host.settle();

        assertEquals("ANN", App.drawerRows(activity).get(0));
        assertTrue(App.drawerRows(activity).containsAll(java.util.List.of("Home", "Local Headlines", "Headlines",
                "Watch Later", "History", "Followed Channels", "Bay City Eight", "Local Channels", "Followed Topics",
                "New Topic", "Trending")));
        assertEquals(39, App.contentType(activity));
        ListView list = (ListView) App.content(activity).getView().findViewById(android.R.id.list);
        // The last adapter entry is left out of the count, as the search results helper also does,
        // so the landing list must hold four stories.
        assertEquals(4, list.getAdapter().getCount() - 1);
        // The navigation tutorial opens the drawer once.
        App.slideDrawer(activity);
        // After the slide, the drawer must be open and nav_tutorial stored as false. Reading it
        // with a default of true makes the check fail if the flag was never written.
        assertTrue(activity.getDrawerLayout().isDrawerOpen(activity.mLeftDrawer));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("nav_tutorial", true));
    }

    @Test
    public void theLoginScreenShowsTheServersFieldErrors() throws Exception {
        // The address is signed up on the server first, so the later sign-up with the same address
        // is refused with an error on the email field.
        Requests.signUp("taken@example.com", "94105");
        ActivityController<LoginActivity> login = App.loginScreen();
        App.submit(login.get(), R.id.sign_up_button, "taken@example.com", "secret1");
        assertEquals("email has already been taken",
                ((EditText) login.get().findViewById(R.id.login_email)).getError().toString());
        assertFalse(login.get().isFinishing());

        // Signing in on the same screen with a wrong password moves the error to the password
        // field and clears the email error. The status text is empty and the screen stays open.
        App.submit(login.get(), R.id.sign_in_button, "taken@example.com", "wrong-one");
        assertEquals("password is incorrect",
                ((EditText) login.get().findViewById(R.id.login_password)).getError().toString());
        assertNull(((EditText) login.get().findViewById(R.id.login_email)).getError());
        assertFalse(login.get().isFinishing());
        assertEquals("", ((TextView) login.get().findViewById(R.id.login_status)).getText().toString());
    }
}
