/*
 * Checks the bookmarked page of the home screen and the insert and remove results of FavDBMZTO. An
 * anime bookmarked from its details must appear as one row whose tap opens it again, and an empty
 * store shows only the empty view. Insert reports false when the id is already there, and remove
 * reports false when it is absent.
 */
package zoro.hd.to.watch.anime.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;


import java.util.List;

import org.junit.Test;

import zoro.hd.to.watch.anime.online.api_zto.models_zto.FavoriteItemZTO;
import zoro.hd.to.watch.anime.online.ui_zto.AnimeAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.MainAcZTO;
import zoro.hd.to.watch.anime.online.utils_zto.FavDBMZTO;

public class BookmarksTest extends AppTestZTO {

    private MainAcZTO bookmarks() {
        return choose(launchToMain(), R.id.nav_bookmarked);
    }

    @Test
    public void anAnimeBookmarkedInItsDetailsIsListed() {
        // The bookmark is stored before the app is launched again, so the page reads it when it
        // opens.
        shadowOf(openAnime("golden-crown-107")).clickMenuItem(R.id.bookmark);
        MainAcZTO main = bookmarks();
        assertEquals(View.GONE, main.findViewById(R.id.empty_favorised_animes).getVisibility());
        View row = rows(main.findViewById(R.id.rv_favorised_animes), 1).get(0);
        // The row's texts follow the binding of AnimeDBCustomAdapterZto: name, type, status, start
        // of airing.
        assertEquals(List.of("Golden Crown", "Movie", "Completed", "2022"), texts(row));
        row.performClick();
        Intent anime = nextStarted();
        assertEquals(AnimeAcZTO.class.getName(), anime.getComponent().getClassName());
        assertEquals("golden-crown-107", anime.getStringExtra("full_slug"));
        assertEquals(server.url() + "/images/poster/golden-crown-107.png", anime.getStringExtra("poster"));
    }

    @Test
    public void withNoBookmarkTheEmptyViewShows() {
        MainAcZTO main = bookmarks();
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_favorised_animes).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bookmarkedRoot).getVisibility());
    }

    @Test
    public void aSecondBookmarkFailsAndKeepsTheFirstAndAnAbsentOneCannotBeRemoved() {
        FavDBMZTO favs = new FavDBMZTO(app);
        assertTrue(favs.BookmarkAnime(new FavoriteItemZTO(7, "First", "first", "p", "TV", "Ongoing", "2020")));
        // Same id 7 with other fields: the insert fails and 7 stays bookmarked.
        assertFalse(favs.BookmarkAnime(new FavoriteItemZTO(7, "Second", "second", "p", "TV", "Ongoing", "2021")));
        assertTrue(favs.isBookmarked(7));
        assertFalse(favs.UnBookmarkAnime(8));
        assertTrue(favs.UnBookmarkAnime(7));
        assertFalse(favs.isBookmarked(7));
        // Removing twice: the second call finds nothing and returns false.
        assertFalse(favs.UnBookmarkAnime(7));
    }
}
