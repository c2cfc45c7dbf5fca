/*
 * Checks the paged anime lists on the home screen, the drawer's list screens and the schedule.
 * Each list must load pages of 6 from its API endpoint as its bottom is reached, stop asking after
 * the last page, refresh from page one and keep its rows on an error. A tapped row must open the
 * anime activity with its slug and poster. Request counts from the test server, read before and
 * after an action, show when no further page was asked for.
 */
package zoro.hd.to.watch.anime.online;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import zoro.hd.to.watch.anime.online.adapters_zto.ScheduleCAdapterZto;
import zoro.hd.to.watch.anime.online.ui_zto.AnimeAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.MainAcZTO;

public class ListsTest extends AppTestZTO {

    /**
     * The poster link is built from the server root, "/images/poster/", the slug and ".png". For
     * "crimson-blade-100" that is the root followed by "/images/poster/crimson-blade-100.png".
     */
    private void assertOpensAnime(View row, String slug) {
        row.performClick();
        Intent anime = nextStarted();
        assertEquals(AnimeAcZTO.class.getName(), anime.getComponent().getClassName());
        assertEquals(slug, anime.getStringExtra("full_slug"));
        assertEquals(server.url() + "/images/poster/" + slug + ".png", anime.getStringExtra("poster"));
    }

    @Test
    public void latestEpisodesPageOnToTheEndAndRefresh() {
        MainAcZTO main = launchToMain();
        RecyclerView latest = main.findViewById(R.id.rv_latest_eps);
        List<View> rows = rows(latest, 6);
        assertEquals("EP N° 3", texts(rows.get(0)).get(0));

        // 20 latest episodes: pages of 6, 6, 6 and 2, then no page 5.
        for (int count : new int[]{12, 18, 20}) {
            scrollToEnd(latest);
            rows(latest, count);
        }
        assertEquals("EP N° 2", texts(row(latest, 19)).get(0));
        // This scroll finds the list complete. asked is read after it, so the next scroll must
        // make no request at all.
        scrollToEnd(latest);
        int asked = requests("/api/latest_episodes");
        scrollToEnd(latest);
        assertEquals("no request past the last page", asked, requests("/api/latest_episodes"));

        // The list is scrolled back and laid out so the pull starts at the top. The refresh must
        // reload page one with exactly one request, and paging then resumes from 6 to 12.
        latest.scrollToPosition(0);
        layout(latest);
        pullToRefresh(main.findViewById(R.id.refresh_latest_eps));
        rows(latest, 6);
        assertEquals(asked + 1, requests("/api/latest_episodes"));
        scrollToEnd(latest);
        rows(latest, 12);

        assertOpensAnime(row(latest, 0), "crimson-blade-100");
    }

    /**
     * Pages until the adapter holds all rows, trying at most 4 scrolls, with settle letting each
     * page arrive. Example: the subbed list of 20 grows 6, 12, 18, 20, so three scrolls suffice
     * and the cap leaves one spare. The last and first rows are then tapped.
     */
    private void assertList(int item, int list, int firstPage, String firstSlug, int all, String lastSlug) {
        MainAcZTO main = choose(launchToMain(), item);
        RecyclerView rv = main.findViewById(list);
        rows(rv, firstPage);
        for (int i = 0; i < 4 && rv.getAdapter().getItemCount() < all; i++) {
            scrollToEnd(rv);
            settle();
        }
        rows(rv, all);
        assertOpensAnime(row(rv, all - 1), lastSlug);
        assertOpensAnime(row(rv, 0), firstSlug);
    }

    @Test
    public void eachAnimeListShowsItsEndpointPageByPage() {
        // Drawer item, size of the first page, first anime, size of the whole list, last anime.
        Object[][] lists = {
                {R.id.nav_subbed, 6, "crimson-blade-100", 20, "thunder-falcon-119"},
                {R.id.nav_dubbed, 6, "crimson-blade-100", 10, "ocean-choir-118"},
                {R.id.nav_popular, 6, "crimson-blade-100", 14, "thunder-falcon-119"},
                {R.id.nav_still_airing, 6, "crimson-blade-100", 7, "ocean-choir-118"},
                {R.id.nav_completed, 6, "silent-garden-101", 13, "thunder-falcon-119"},
                {R.id.nav_movies, 6, "silent-garden-101", 7, "thunder-falcon-119"}};
        for (Object[] list : lists) {
            assertList((int) list[0], R.id.animes_rv, (int) list[1], (String) list[2], (int) list[3], (String) list[4]);
        }
    }

    @Test
    public void aSecondStopAtTheBottomWhileAPageLoadsAsksForNothingMore() {
        // Drawer item (0: the home screen), list, endpoint, rows after the second page.
        Object[][] lists = {
                {0, R.id.rv_latest_eps, "latest_episodes", 12},
                {R.id.nav_subbed, R.id.animes_rv, "list_sub", 12},
                {R.id.nav_dubbed, R.id.animes_rv, "list_dub", 10},
                {R.id.nav_popular, R.id.animes_rv, "list_popular", 12},
                {R.id.nav_still_airing, R.id.animes_rv, "list_ongoing", 7},
                {R.id.nav_completed, R.id.animes_rv, "list_completed", 12},
                {R.id.nav_movies, R.id.animes_rv, "list_movies", 7}};
        for (Object[] list : lists) {
            MainAcZTO main = launchToMain();
            if ((int) list[0] != 0) choose(main, (int) list[0]);
            RecyclerView rv = main.findViewById((int) list[1]);
            rows(rv, 6);
            String path = "/api/" + list[2];
            int asked = requests(path);
            // hold keeps the server from answering, so both scrolls reach the bottom while page
            // two is still loading. After release the count must rise by one, not two. The last
            // column is capped for short lists, such as 7 for movies.
            server.hold();
            scrollToEnd(rv);
            scrollToEnd(rv);
            server.release();
            rows(rv, (int) list[3]);
            assertEquals(path, asked + 1, requests(path));
        }
    }

    @Test
    public void anErrorAnswerEndsTheLatestListAndKeepsItsRows() {
        MainAcZTO main = launchToMain();
        RecyclerView latest = main.findViewById(R.id.rv_latest_eps);
        rows(latest, 6);
        // The refresh now hits a path that fails. The spinner must stop, the 6 rows must stay, and
        // paging must end, so the scroll below asks nothing of the failing path.
        apiAt(server.url() + "/missing/");
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_latest_eps);
        pullToRefresh(refresh);
        waitFor("the spinner to stop", () -> !refresh.isRefreshing());
        assertEquals(6, latest.getAdapter().getItemCount());
        int asked = requests("/missing/latest_episodes");
        scrollToEnd(latest);
        assertEquals(asked, requests("/missing/latest_episodes"));
    }

    /**
     * Each drawer screen opens in a fresh activity that is torn down at once. The test passes if
     * neither destroy nor the work settle runs afterwards throws.
     */
    @Test
    public void aListClosedBeforeTheAdSdkStartsLeavesItsBannerUnbuilt() {
        launchToMain();
        int[] items = {R.id.nav_latest, R.id.nav_subbed, R.id.nav_dubbed, R.id.nav_popular, R.id.nav_still_airing,
                R.id.nav_completed, R.id.nav_movies, R.id.nav_bookmarked};
        for (int item : items) {
            ActivityController<MainAcZTO> home = Robolectric.buildActivity(MainAcZTO.class).setup();
            ((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
            // Pending transactions run so the chosen fragment exists before the activity is paused
            // and destroyed.
            home.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager()
                    .executePendingTransactions();
            home.pause().stop().destroy();
            settle();
        }
    }

    @Test
    public void aScheduledAnimeOpensWhenItsAdFailsToShow() {
        MainAcZTO main = choose(launchToMain(), R.id.nav_schedule);
        // The stored counter is reset before the tap. The adapter's maxInterstitialAd field is
        // then replaced by one that fails, so the anime must still open.
        app.getSharedPreferences("settings", 0).edit().putInt("counter", 0).apply();
        RecyclerView friday = main.findViewById(R.id.rvViewFriday);
        View first = rows(friday, 2).get(0);
        set(friday.getAdapter(), ScheduleCAdapterZto.class, "maxInterstitialAd", new FailingInterstitial());
        assertOpensAnime(first, "crimson-blade-100");
    }

    @Test
    public void scheduleShowsSevenDays() {
        MainAcZTO main = choose(launchToMain(), R.id.nav_schedule);
        int[] days = {R.id.rvSunday, R.id.rvMonday, R.id.rvTuesday, R.id.rvWednesday, R.id.rvThursday, R.id.rvViewFriday, R.id.rvSaturday};
        // Each of the seven day lists must fill at least 2 rows; Friday's first row shows the
        // title and then the time.
        for (int day : days) rows(main.findViewById(day), 2);
        List<View> friday = rows(main.findViewById(R.id.rvViewFriday), 2);
        assertEquals(List.of("Crimson Blade", "10:30"), texts(friday.get(0)));
        assertOpensAnime(friday.get(0), "crimson-blade-100");
    }
}
