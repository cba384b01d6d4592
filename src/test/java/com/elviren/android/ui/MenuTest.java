/*
 * Taps the options menu items of a freshly started story list activity and follows the intents
 * they start: settings, about with its licences page, contact us, and sign out. setUp starts a new
 * signed-in user before each test. The menu helper both taps an item and takes the next started
 * intent from the shadow activity.
 */
package com.elviren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.elviren.android.R;
import com.elviren.host.App;
import com.elviren.host.Host;
import com.elviren.host.HostedTest;
import com.elviren.lib.android.config.MWN;
import com.elviren.lib.android.ui.SettingsActivity;
import com.elviren.lib.android.utilities.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu: settings (and the landing page they choose), about and its licences, contact us, sign out. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends HostedTest {

    private StoryListActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mActivity = App.startAsNewUser("ann@example.com").get();
    }


    /**
     * Clicks the item through the Robolectric shadow and returns the next activity intent it
     * started, or null when none was started. Taking the intent removes it from the shadow's
     * queue, so each intent is read once.
     */
    private Intent menu(int itemId) {
        shadowOf(mActivity).clickMenuItem(itemId);
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void settingsStoreTheLandingPageAndContinuousPlay() throws Exception {
        Intent intent = menu(R.id.menu_settings);
        // The settings intent builds and sets up SettingsActivity, whose preference screen is the
        // fragment in android.R.id.content.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference landing = (ListPreference) screen.findPreference("landing_page");
        // The fourth entry is Watch Later, and setting the value "3" picks it. A later plain
        // launch then opens content type 41, the type the Watch Later drawer row opens in
        // DrawerTest.
        assertEquals("Watch Later", landing.getEntries()[3].toString());
        landing.setValue("3");
        ((CheckBoxPreference) screen.findPreference("play_continuously")).setChecked(true);
        // mActivity is expected to see play_continuously as on at once, without being restarted.
        assertTrue(mActivity.shouldPlayNext());

        StoryListActivity next = App.launch(null).get();
        assertEquals(41, App.contentType(next));
    }

    @Test
    public void aboutLeadsToTheLicencesAndContactUsOpensTheContactPage() throws Exception {
        Intent about = menu(R.id.menu_about);
        // The about intent builds AboutActivity. Tapping its licences button starts a second
        // intent, which builds OpenSourcesActivity, whose text must contain the Apache License.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        aboutActivity.findViewById(R.id.open_source_licenses).performClick();
        Intent licences = shadowOf(aboutActivity).getNextStartedActivity();
        OpenSourcesActivity text = Robolectric.buildActivity(OpenSourcesActivity.class, licences).setup().get();
        assertTrue(((TextView) text.findViewById(R.id.licenseTextView)).getText().toString().contains("Apache License"));

        Intent contact = menu(R.id.menu_contact_us);
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals(MWN.contactUrl(), contact.getData().toString());
    }

    @Test
    public void signOutRemovesTheAccountAndDataAndStartsSigningIn() throws Exception {
        // Sign out is clicked directly rather than through the menu helper, since no started
        // intent is checked. After settling, no account of the app's type remains, and the user
        // reports a missing token and the adding-account state, as on a first run.
        shadowOf(mActivity).clickMenuItem(R.id.menu_sign_out);
        Host.settle();
        assertEquals(0, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(UserManager.ACCOUNT_TYPE).length);
        assertTrue(mActivity.getUserManager().getUser(true).missingToken());
        assertTrue(mActivity.getUserManager().getUser(true).addingAccount());
    }
}
