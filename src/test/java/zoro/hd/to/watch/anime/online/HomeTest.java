/*
 * Checks the home activity reached through the launch flow. Each drawer item must swap the
 * fragment in the navigation host, the toolbar menu must start search and the rating link, and
 * back must raise the exit dialog. Every test starts from launchToMain. shown reads the current
 * screen so assertions can compare its class, and nextStarted takes the started intents one at a
 * time, in the order the taps made them.
 */
package zoro.hd.to.watch.anime.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import zoro.hd.to.watch.anime.online.ui_zto.BookmarkedFgZTO;
import zoro.hd.to.watch.anime.online.ui_zto.CompletedFgZTO;
import zoro.hd.to.watch.anime.online.ui_zto.DubbedAnimesFgZTO;
import zoro.hd.to.watch.anime.online.ui_zto.LatestFgZTO;
import zoro.hd.to.watch.anime.online.ui_zto.MainAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.MoviesFgZTO;
import zoro.hd.to.watch.anime.online.ui_zto.OngoingFgZTO;
import zoro.hd.to.watch.anime.online.ui_zto.PopularFgZTO;
import zoro.hd.to.watch.anime.online.ui_zto.ScheduleFgZTO;
import zoro.hd.to.watch.anime.online.ui_zto.SearchAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.SubbedAnimesFgZTO;

public class HomeTest extends AppTestZTO {

    /**
     * Navigation keeps the screen on display as the host's primary navigation fragment, so this
     * returns whatever the last drawer choice made current.
     */
    private static Fragment shown(MainAcZTO main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void theDrawerOpensEachOfItsNineScreens() {
        MainAcZTO main = launchToMain();
        assertTrue(shown(main) instanceof LatestFgZTO);
        Toolbar toolbar = main.findViewById(R.id.toolbar_main_handler);
        // The two arrays run in step, so items[i] must open screens[i]. The list ends with
        // nav_latest, so the loop also checks that the start screen can be reached again after
        // leaving it.
        int[] items = {R.id.nav_subbed, R.id.nav_schedule, R.id.nav_dubbed, R.id.nav_popular, R.id.nav_still_airing,
                R.id.nav_completed, R.id.nav_movies, R.id.nav_bookmarked, R.id.nav_latest};
        Class<?>[] screens = {SubbedAnimesFgZTO.class, ScheduleFgZTO.class, DubbedAnimesFgZTO.class, PopularFgZTO.class,
                OngoingFgZTO.class, CompletedFgZTO.class, MoviesFgZTO.class, BookmarkedFgZTO.class, LatestFgZTO.class};
        for (int i = 0; i < items.length; i++) {
            choose(main, items[i]);
            assertEquals(screens[i], shown(main).getClass());
            // Each is top level: the toolbar offers the drawer, not an up arrow.
            assertEquals("Open navigation drawer", toolbar.getNavigationContentDescription().toString());
        }
    }

    @Test
    public void theMenuSearchesAndRates() {
        MainAcZTO main = launchToMain();
        // Search is checked only by the class of the activity it starts.
        shadowOf(main).clickMenuItem(R.id.search);
        assertEquals(SearchAcZTO.class.getName(), nextStarted().getComponent().getClassName());

        // No app takes the market link here, so the web link opens.
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), the shadow refuses to start an intent that no activity
        // resolves. Only the web link gets a fake browser ResolveInfo here, so the rate tap is
        // expected to end on the web link.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(main).clickMenuItem(R.id.rate);
        assertEquals(web.getData(), nextStarted().getData());

        // Where the store app takes it, the market link opens.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        // Registering the same fake browser for the market intent makes it resolvable, so the
        // second rate tap must now start the market link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, browser);
        shadowOf(main).clickMenuItem(R.id.rate);
        assertEquals(market.getData(), nextStarted().getData());
    }

    @Test
    public void backOpensTheExitDialog() {
        MainAcZTO main = launchToMain();
        // The later back presses look up their buttons on this same exit object, so each press is
        // expected to reshow one reused dialog rather than build a new one.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.cancel).performClick();
        assertFalse(exit.isShowing());
        // Cancel only dismisses; the activity must stay alive.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        exit.findViewById(R.id.ratenow).performClick();
        assertFalse(exit.isShowing());
        // Only the scheme of the rating link is checked here.
        assertEquals("market", nextStarted().getData().getScheme());

        main.onBackPressed();
        exit.findViewById(R.id.exit).performClick();
        // The exit button is the one path that finishes the activity.
        assertTrue(main.isFinishing());
    }
}
