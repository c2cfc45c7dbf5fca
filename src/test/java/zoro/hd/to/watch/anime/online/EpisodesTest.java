/*
 * Checks the episode list screen: its rows and watched marks, the order menu and the intent a
 * row's tap starts. Two runs set __local in the server status, where episodes come from a scraped
 * page instead of /api/episodes. Watched state lives in EpisodeDBMZTO, keyed by anime id and
 * episode number.
 */
package zoro.hd.to.watch.anime.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import zoro.hd.to.watch.anime.online.ui_zto.EpisodeAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.EpisodesAcZTO;
import zoro.hd.to.watch.anime.online.utils_zto.EpisodeDBMZTO;

public class EpisodesTest extends AppTestZTO {

    /** Opens the episodes as "watch now" does, after the launch has stored its settings. */
    private EpisodesAcZTO episodes() {
        launchToMain();
        // The poster x.png passes unchanged into the episode intent checked below.
        return open(EpisodesAcZTO.class, new Intent(app, EpisodesAcZTO.class).putExtra("full_slug", "crimson-blade-100")
                .putExtra("anime_id", 1).putExtra("title", "Crimson Blade").putExtra("poster", server.url() + "/images/poster/x.png"));
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        // row scrolls each position into view before reading it, so rows off screen count too; the
        // first text of a row is its title.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) titles.add(texts(row(rv, i)).get(0));
        return titles;
    }

    private static int seen(RecyclerView rv, int position) {
        return shadowOf(((ImageView) row(rv, position).findViewById(R.id.episodes_item_seen)).getDrawable()).getCreatedFromResId();
    }

    private static int orderIcon(EpisodesAcZTO screen) {
        Toolbar toolbar = screen.findViewById(R.id.episodes_toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.order).getIcon()).getCreatedFromResId();
    }

    @Test
    public void episodesListSortAndOpenWithTheirWatchedMarks() {
        // Episode 2 of anime 1 is marked before the screen opens, so row 1 shows the checked icon
        // and row 0 the eye.
        new EpisodeDBMZTO(app).insertExplored(1, 2f);
        EpisodesAcZTO screen = episodes();
        RecyclerView rv = screen.findViewById(R.id.episodes_rv);
        rows(rv, 12);
        assertEquals("Episode N° 1", titles(rv).get(0));
        assertEquals(R.drawable.eye_ic_zto, seen(rv, 0));
        assertEquals(R.drawable.cheked_ic_zto, seen(rv, 1));

        shadowOf(screen).clickMenuItem(R.id.order);
        assertEquals(R.drawable.sortdown_ic_zto, orderIcon(screen));
        // The second tap turns the icon to sortup and puts episode 12 first.
        shadowOf(screen).clickMenuItem(R.id.order);
        assertEquals(R.drawable.sortup_icon_zto, orderIcon(screen));
        assertEquals("Episode N° 12", titles(rv).get(0));
        shadowOf(screen).clickMenuItem(R.id.order);
        // The third tap sorts ascending by number, not by text: 2 is second and 10 is tenth, where
        // text order would put 10 right after 1.
        List<String> ascending = titles(rv);
        assertEquals("Episode N° 2", ascending.get(1));
        assertEquals("Episode N° 10", ascending.get(9));

        View first = row(rv, 0);
        // Tapping episode 1 starts EpisodeAcZTO with its slug and with its number as text, and
        // marks it watched, so its icon turns to the check.
        first.performClick();
        Intent episode = nextStarted();
        assertEquals(EpisodeAcZTO.class.getName(), episode.getComponent().getClassName());
        assertEquals("episode-1", episode.getStringExtra("ep_full_slug"));
        assertEquals("crimson-blade-100", episode.getStringExtra("anime_full_slug"));
        assertEquals(1, episode.getIntExtra("anime_id", 0));
        assertEquals("Crimson Blade", episode.getStringExtra("title"));
        assertEquals("1", episode.getStringExtra("number"));
        assertEquals(server.url() + "/images/poster/x.png", episode.getStringExtra("poster"));
        assertEquals(R.drawable.cheked_ic_zto, seen(rv, 0));
    }

    @Test
    public void withLocalSetTheAnimePageGivesTheEpisodes() {
        server.status().addProperty("__local", true);
        int asked = requests("/api/episodes");
        RecyclerView rv = episodes().findViewById(R.id.episodes_rv);
        rows(rv, 12);
        // No new /api/episodes request is counted, so the 12 rows came from the anime page; row 2
        // still opens episode-3.
        assertEquals(asked, requests("/api/episodes"));
        row(rv, 2).performClick();
        Intent episode = nextStarted();
        assertEquals("episode-3", episode.getStringExtra("ep_full_slug"));
        assertEquals("crimson-blade-100", episode.getStringExtra("anime_full_slug"));
    }

    @Test
    public void aScrapedPageWithoutEpisodesStopsTheSpinner() {
        server.status().addProperty("__local", true);
        launchToMain();
        // homelink is overwritten after the launch stored it, so the screen loads a search page
        // that the test expects to hold no episodes.
        app.getSharedPreferences("settings", 0).edit().putString("homelink", server.url() + "/search?q=").apply();
        EpisodesAcZTO screen = open(EpisodesAcZTO.class, new Intent(app, EpisodesAcZTO.class).putExtra("full_slug", "crimson-blade-100")
                .putExtra("anime_id", 1).putExtra("title", "Crimson Blade").putExtra("poster", ""));
        waitFor("the spinner to stop", () -> screen.findViewById(R.id.episodes_loading).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.episodes_root).getVisibility());
    }

    @Test
    public void anEpisodeIsExploredByAnimeAndNumber() {
        EpisodeDBMZTO db = new EpisodeDBMZTO(app);
        db.insertExplored(4, 12f);
        // Float.valueOf("12.0") equals 12f, so the match is on value; 12.5 and anime 5 are other
        // keys until inserted.
        assertEquals(true, db.isExplored(4, Float.valueOf("12.0")));
        assertEquals(false, db.isExplored(4, 12.5f));
        assertEquals(false, db.isExplored(5, 12f));
        db.insertExplored(4, 12.5f);
        assertEquals(true, db.isExplored(4, 12.5f));
    }
}
