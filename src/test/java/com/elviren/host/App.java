package com.elviren.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elviren.android.R;
import com.elviren.android.ui.StoryListActivity;
import com.elviren.lib.android.MWNAbstractAccountAuthenticator;
import com.elviren.lib.android.utilities.UserManager;
import com.elviren.lib.android.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the system does and plays the account system's part: Robolectric's
 * AccountManager does not ask the app's authenticator, so the intent it answers (LoginActivity)
 * is started here.
 */
public final class App {

    private App() {
    }

    /** Launches the manifest's launcher activity with the package manager's launch intent. */
    public static ActivityController<StoryListActivity> launch(Intent extra) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extra != null) {
            launch.putExtras(extra);
            launch.setData(extra.getData());
        }
        ActivityController<StoryListActivity> controller = Robolectric.buildActivity(StoryListActivity.class, launch).setup();
        Host.settle();
        return controller;
    }

    /** The login screen that AccountManager would start for a new account. */
    public static ActivityController<LoginActivity> loginScreen() throws Exception {
        Bundle answer = new MWNAbstractAccountAuthenticator(RuntimeEnvironment.getApplication())
                .addAccount(null, UserManager.ACCOUNT_TYPE, UserManager.AUTH_TOKEN_TYPE, null, null);
        Intent intent = answer.getParcelable(AccountManager.KEY_INTENT);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    /** Fills the form and taps sign up (or sign in), then waits for the answer. */
    public static void submit(Activity login, int button, String email, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((EditText) login.findViewById(R.id.login_name)).setText("Ann");
        ((EditText) login.findViewById(R.id.login_zip)).setText("94105");
        login.findViewById(button).performClick();
        Host.settle();
    }

    /**
     * The first run of a new user: the app starts, the login screen covers it, the user signs up,
     * and the app comes back with the landing page.
     */
    public static ActivityController<StoryListActivity> startAsNewUser(String email) throws Exception {
        ActivityController<StoryListActivity> app = launch(null);
        app.pause().stop();
        ActivityController<LoginActivity> login = loginScreen();
        submit(login.get(), R.id.sign_up_button, email, "secret1");
        login.pause().stop().destroy();
        app.restart().start().resume();
        Host.settle();
        waitFor(1100);
        return app;
    }

    /** A new user's first run, with the videos registered and the drawer closed, ready to watch. */
    public static StoryListActivity startToWatch(String email) throws Exception {
        StoryListActivity activity = startAsNewUser(email).get();
        registerVideos();
        activity.getDrawerLayout().closeDrawers();
        slideDrawer(activity);
        return activity;
    }

    /** Lets the clock run, with services and workers, for the given time. */
    public static void waitFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Host.settle(() -> System.currentTimeMillis() >= end);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        Host.settle();
    }

    /** Robolectric never draws, so the drawer's slide is run here frame by frame. */
    public static void slideDrawer(StoryListActivity activity) {
        for (int i = 0; i < 60; i++) {
            activity.getDrawerLayout().computeScroll();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /** The device's decoder is the host's part: every story's local video gets a minute of media. */
    public static void registerVideos() {
        for (int id = 1; id <= 14; id++) {
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                    org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                            android.net.Uri.parse(Host.server().baseUrl() + "/media/video/" + id + "-sd.mp4")),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /** Taps the row at the position of the content's list. */
    public static void tapRow(StoryListActivity activity, int position) throws Exception {
        android.widget.AbsListView list = (android.widget.AbsListView) content(activity).getView().findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.settle();
    }

    /** The content list's row at the position, as it is laid out for the list. */
    public static View row(StoryListActivity activity, int position) {
        android.widget.AbsListView list = (android.widget.AbsListView) content(activity).getView().findViewById(android.R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps an option of the options dialog that is showing. */
    public static void tapOption(StoryListActivity activity, int optionId) throws Exception {
        Host.settle();
        android.support.v4.app.DialogFragment options = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("optionsDialog");
        options.getDialog().findViewById(optionId).performClick();
        Host.settle();
    }

    /** The fragment in the content frame. */
    public static android.support.v4.app.Fragment content(StoryListActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The request type the content fragment shows. */
    public static int contentType(StoryListActivity activity) {
        return content(activity).getArguments().getInt("savedStateRequestType");
    }

    /** Taps the drawer row with the given text, then lets the list load. */
    public static void tapDrawer(StoryListActivity activity, String text) throws Exception {
        com.elviren.android.ui.LeftDrawerListFragment drawer = (com.elviren.android.ui.LeftDrawerListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        android.widget.ListView list = drawer.getListView();
        for (int i = 0; i < drawer.mDrawerItems.size(); i++) {
            if (text.equals(drawer.mDrawerItems.get(i).text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + text);
    }

    /** The drawer's row with the given text. */
    public static com.elviren.android.ui.objects.DrawerItem drawerItem(StoryListActivity activity, String text) {
        com.elviren.android.ui.LeftDrawerListFragment drawer = (com.elviren.android.ui.LeftDrawerListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        for (com.elviren.android.ui.objects.DrawerItem item : drawer.mDrawerItems) {
            if (text.equals(item.text)) {
                return item;
            }
        }
        return null;
    }

    /** Pauses and resumes the app, as when the user comes back to it, and waits for the drawer's sync. */
    public static void resume(ActivityController<StoryListActivity> app) throws Exception {
        app.pause().resume();
        Host.settle();
        waitFor(1100);
    }

    /** The texts of the drawer's rows. */
    public static java.util.List<String> drawerRows(StoryListActivity activity) {
        com.elviren.android.ui.LeftDrawerListFragment drawer = (com.elviren.android.ui.LeftDrawerListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        java.util.List<String> rows = new java.util.ArrayList<String>();
        for (com.elviren.android.ui.objects.DrawerItem item : drawer.mDrawerItems) {
            rows.add(item.text);
        }
        return rows;
    }

    /** The text shown in the content's status view (loading, empty or error). */
    public static String status(StoryListActivity activity, int statusId) {
        return ((android.widget.TextView) content(activity).getView().findViewById(statusId)).getText().toString();
    }

    /** Draws the activity's window into a PNG file and returns it. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
