/*
 * Builds the list activity named by the app's own launch intent, then starts each later screen by
 * hand from the intent the list recorded, since under Robolectric startActivity only records the
 * intent. The try block closes the host even when an assertion fails.
 */
package com.mivorio.dev86290.app235165;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, over the host and its feed server, and saves a screenshot
 * of each screen it opens under target/screenshots: the list, an episode, the web page and the
 * preferences. The README's start command runs this alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherListsTheFeedAndOpensEachScreen() throws Exception {
        try (AndroidHost host = new AndroidHost()) {
            // Taking the class from the launch intent tests the manifest's launcher entry; the
            // cast below throws ClassCastException if it names another activity.
            Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
            Podcast3552 list = (Podcast3552) Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            // The null check runs first so getCount is never called before an adapter is set.
            host.until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
            host.idle();
            assertEquals("Episode Two", ((AudioItem) list.getListAdapter().getItem(0)).getTitle());
            assertTrue(AndroidHost.screenshot(list, "list").length() > 0);

            // The click only records the episode intent, which the next line takes.
            shadowOf(list.getListView()).performItemClick(1);
            Intent open = shadowOf(list).getNextStartedActivity();
            Podcast3552_Episode episode = Robolectric.buildActivity(Podcast3552_Episode.class, open).setup().get();
            host.idle();
            AndroidHost.screenshot(episode, "episode");

            // Navigation item 1 leads to the web screen, which the assertion below checks before
            // building it.
            list.getSupportActionBar().setSelectedNavigationItem(1);
            Intent section = shadowOf(list).getNextStartedActivity();
            assertEquals(Facebook23899.class.getName(), section.getComponent().getClassName());
            Facebook23899 web = Robolectric.buildActivity(Facebook23899.class, section).setup().get();
            host.idle();
            AndroidHost.screenshot(web, "web");

            shadowOf(list).clickMenuItem(R.id.preferences);
            Intent settings = shadowOf(list).getNextStartedActivity();
            PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class, settings).setup().get();
            host.idle();
            AndroidHost.screenshot(preferences, "preferences");
            // Only the last screenshot's file is checked on disk, at the path the class comment
            // names.
            assertTrue(new File("target/screenshots/preferences.png").exists());
        }
    }
}
