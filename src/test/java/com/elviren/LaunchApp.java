package com.elviren;

import com.elviren.android.ui.StoryListActivity;
import com.elviren.host.App;
import com.elviren.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host with the back end from stubs/, signs up as a new user, and
 * saves a screenshot of the landing page. Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void start() throws Exception {
        Host.start();
        StoryListActivity activity = App.startAsNewUser("new.user@example.com").get();
        // The drawer opens by itself on the first run; the user closes it to see the landing page.
        activity.getDrawerLayout().closeDrawers();
        App.slideDrawer(activity);
        System.out.println("Screenshot: " + App.screenshot(activity, "landing-page"));
    }
}
