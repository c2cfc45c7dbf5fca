/*
 * Checks the anime details screen against the data the ApiServer serves: the texts it shows, the
 * intents its taps start, the bookmark and share menu items, the hiding of empty fields and the
 * answer to an unknown slug. Each screen comes from openAnime, which launches the app first, and
 * each tap is read back through nextStarted.
 */
package zoro.hd.to.watch.anime.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zoro.hd.to.watch.anime.online.ui_zto.AnimeAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.EpisodesAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.TaxonomyAcZTO;
import zoro.hd.to.watch.anime.online.utils_zto.FavDBMZTO;

public class AnimeTest extends AppTestZTO {

    /**
     * nextStarted waits up to 15 s, so a tap that starts nothing fails the test by timeout rather
     * than returning null.
     */
    private Intent tap(View view) {
        view.performClick();
        return nextStarted();
    }

    /**
     * getCreatedFromResId gives the drawable resource the menu icon was built from, which tells
     * the bookmark icon from the unbookmark one.
     */
    private static int icon(AnimeAcZTO anime) {
        Toolbar toolbar = anime.findViewById(R.id.anime_toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.bookmark).getIcon()).getCreatedFromResId();
    }

    @Test
    public void detailsShowAndLeadToEpisodesAndTaxonomies() {
        AnimeAcZTO anime = openAnime("crimson-blade-100");
        List<String> shown = texts(anime.findViewById(R.id.anime_root));
        // Texts come in depth-first layout order, and only when shown.
        assertEquals(List.of("Crimson Blade", "Crimson Blade (The Series)", "2015", "Ongoing", "Action", "Comedy", "TV",
                "The story of the crimson blade."), shown);

        Intent episodes = tap(anime.findViewById(R.id.anime_watch_now));
        assertEquals(EpisodesAcZTO.class.getName(), episodes.getComponent().getClassName());
        assertEquals("crimson-blade-100", episodes.getStringExtra("full_slug"));
        assertEquals(1, episodes.getIntExtra("anime_id", 0));
        assertEquals("Crimson Blade", episodes.getStringExtra("title"));
        assertEquals(server.url() + "/images/poster/crimson-blade-100.png", episodes.getStringExtra("poster"));

        // The year text also becomes an int extra: 2015 under year, next to the name 2015.
        Intent year = tap(anime.findViewById(R.id.anime_start_airing));
        assertEquals(TaxonomyAcZTO.class.getName(), year.getComponent().getClassName());
        assertEquals("2015", year.getStringExtra("name"));
        assertEquals(2015, year.getIntExtra("year", 0));
        Intent status = tap(anime.findViewById(R.id.anime_status));
        assertEquals("Ongoing", status.getStringExtra("name"));
        assertEquals(1, status.getIntExtra("status_id", 0));
        // rows waits for both genre rows and their images; the second row, Comedy, sends its id 3
        // under genre_id.
        Intent genre = tap(rows(anime.findViewById(R.id.anime_genres_rv), 2).get(1));
        assertEquals("Comedy", genre.getStringExtra("name"));
        assertEquals(3, genre.getIntExtra("genre_id", 0));
        // The type row goes to the same taxonomy screen but under type_id, the key
        // ATypesCAdapterZto passes.
        Intent type = tap(rows(anime.findViewById(R.id.anime_types_rv), 1).get(0));
        assertEquals(TaxonomyAcZTO.class.getName(), type.getComponent().getClassName());
        assertEquals("TV", type.getStringExtra("name"));
        assertEquals(1, type.getIntExtra("type_id", 0));
    }

    @Test
    public void theMenuBookmarksUnbookmarksAndShares() {
        AnimeAcZTO anime = openAnime("crimson-blade-100");
        FavDBMZTO favs = new FavDBMZTO(app);
        assertEquals(R.drawable.unbookmark_ic_zto, icon(anime));
        shadowOf(anime).clickMenuItem(R.id.bookmark);
        // The bookmark is keyed by the anime id, 1 here, the same id the episodes intent carries.
        assertTrue(favs.isBookmarked(1));
        assertEquals(R.drawable.bookmark_ic_zto, icon(anime));
        shadowOf(anime).clickMenuItem(R.id.bookmark);
        assertFalse(favs.isBookmarked(1));
        assertEquals(R.drawable.unbookmark_ic_zto, icon(anime));

        shadowOf(anime).clickMenuItem(R.id.share);
        // Sharing starts a chooser, and the share intent itself rides in the chooser's
        // EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch Crimson Blade", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Get the app from https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyNamesAndStoryAreHidden() {
        AnimeAcZTO anime = openAnime("neon-circuit-105");
        assertEquals(View.GONE, anime.findViewById(R.id.other_names_view).getVisibility());
        assertEquals(View.GONE, anime.findViewById(R.id.anime_story).getVisibility());
        assertEquals("Neon Circuit", texts(anime.findViewById(R.id.anime_root)).get(0));
    }

    @Test
    public void anUnknownAnimeIsNotFound() {
        AnimeAcZTO anime = openAnime("no-such-anime");
        assertEquals(app.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, anime.findViewById(R.id.anime_root).getVisibility());
        // With nothing loaded, the bookmark item must store nothing; id 0 is the one checked.
        shadowOf(anime).clickMenuItem(R.id.bookmark);
        assertFalse(new FavDBMZTO(app).isBookmarked(0));
    }
}
