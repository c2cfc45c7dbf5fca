package zoro.hd.to.watch.anime.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import zoro.hd.to.watch.anime.online.ui_zto.AnimeAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.SearchAcZTO;

/**
 * Covers the search screen, which is driven through the keyboard's search action. Normally it asks
 * /api/search and lists the animes whose name or alternate name contains the keyword, and a tap
 * opens the anime screen with that slug. With the status flag "__local" set, it reads the site's
 * search page instead and sends no /api/search request. A scraped page without results stops the
 * spinner and leaves the list empty.
 */
public class SearchTest extends AppTestZTO {

    /** Types the keyword and presses the keyboard's search action. */
    private RecyclerView search(SearchAcZTO screen, String keyword) {
        EditText input = screen.findViewById(R.id.search_input);
        input.setText(keyword);
        // TextView.onEditorAction hands the action to the screen's editor-action listener, just as
        // pressing the search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return screen.findViewById(R.id.search_rv);
    }

    private SearchAcZTO openSearch() {
        shadowOf(launchToMain()).clickMenuItem(R.id.search);
        return follow(SearchAcZTO.class);
    }

    private void assertOpens(RecyclerView rv, String slug) {
        row(rv, 0).performClick();
        Intent anime = nextStarted();
        assertEquals(AnimeAcZTO.class.getName(), anime.getComponent().getClassName());
        assertEquals(slug, anime.getStringExtra("full_slug"));
    }

    @Test
    public void theKeywordFindsItsAnime() {
        SearchAcZTO screen = openSearch();
        int searched = requests("/api/search");
        RecyclerView found = search(screen, "garden");
        // The server lowercases the keyword and checks it against each anime's name plus alternate
        // name, and "garden" matches exactly one.
        rows(found, 1);
        assertEquals(searched + 1, requests("/api/search"));
        assertOpens(found, "silent-garden-101");

        search(screen, "no such title");
        // The reply comes back asynchronously, so the test waits for the request count before
        // checking that the list was emptied.
        waitFor("the second search", () -> requests("/api/search") == searched + 2);
        rows(found, 0);
    }

    @Test
    public void aScrapedPageWithoutResultsStopsTheSpinner() {
        server.status().addProperty("__local", true);
        launchToMain();
        // The homelink points at an anime page, whose embedded data has "name", "episodes" and
        // "types" but no "animes", so nothing can be listed.
        app.getSharedPreferences("settings", 0).edit().putString("homelink", server.url() + "/anime/golden-crown-107?from=").apply();
        SearchAcZTO screen = open(SearchAcZTO.class, new Intent(app, SearchAcZTO.class));
        search(screen, "crown");
        waitFor("the spinner to stop", () -> screen.findViewById(R.id.search_bottom_loading).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.search_rv)).getAdapter().getItemCount());
    }

    @Test
    public void withLocalSetTheSitesSearchPageAnswers() {
        server.status().addProperty("__local", true);
        SearchAcZTO screen = openSearch();
        int searched = requests("/api/search");
        RecyclerView found = search(screen, "crown");
        rows(found, 1);
        // An unchanged count shows the results came from the page, not the API.
        assertEquals(searched, requests("/api/search"));
        assertOpens(found, "golden-crown-107");
    }
}
