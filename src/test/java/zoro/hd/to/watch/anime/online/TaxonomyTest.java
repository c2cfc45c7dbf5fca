package zoro.hd.to.watch.anime.online;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zoro.hd.to.watch.anime.online.ui_zto.AnimeAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.TaxonomyAcZTO;

/**
 * Covers the taxonomy screen, which is opened with a "name" extra and one filter extra: genre_id,
 * year, status_id or type_id. Rows load six per page as the list is scrolled to its end. Paging
 * stops once the server answers 404 past the last page. A scroll made while a page is in flight
 * asks nothing more. An error answer or a failed connection hides the spinner, and a failure or a
 * missing filter shows the check_connection toast.
 */
public class TaxonomyTest extends AppTestZTO {

    /**
     * Each call launches the main screen again, so one test can open several taxonomy screens in
     * turn.
     */
    private RecyclerView taxonomy(String filter, int id) {
        launchToMain();
        TaxonomyAcZTO taxonomy = open(TaxonomyAcZTO.class, new Intent(app, TaxonomyAcZTO.class).putExtra("name", "x").putExtra(filter, id));
        return taxonomy.findViewById(R.id.taxonomy_rv);
    }

    @Test
    public void aGenrePagesToItsEndThenStopsAsking() {
        RecyclerView rv = taxonomy("genre_id", 1);
        rows(rv, 6);
        scrollToEnd(rv);
        // The genre holds seven animes: six on page one and one on page two.
        rows(rv, 7);
        assertEquals("ocean-choir-118", tapOpens(rv, 6));
        // This scroll asks for page three, which comes back 404, and that should end paging, as
        // the unchanged count below confirms.
        scrollToEnd(rv);
        int asked = requests("/api/animes_by_genre");
        scrollToEnd(rv);
        assertEquals(asked, requests("/api/animes_by_genre"));
        assertEquals(7, rv.getAdapter().getItemCount());
    }

    private String tapOpens(RecyclerView rv, int position) {
        row(rv, position).performClick();
        Intent anime = nextStarted();
        assertEquals(AnimeAcZTO.class.getName(), anime.getComponent().getClassName());
        return anime.getStringExtra("full_slug");
    }

    @Test
    public void yearStatusAndTypeListTheirMatches() {
        RecyclerView byYear = taxonomy("year", 2015);
        rows(byYear, 3);
        assertEquals("crimson-blade-100", tapOpens(byYear, 0));
        RecyclerView completed = taxonomy("status_id", 2);
        rows(completed, 6);
        scrollToEnd(completed);
        // Twelve rows are two full pages of completed animes.
        rows(completed, 12);
        RecyclerView movies = taxonomy("type_id", 3);
        rows(movies, 6);
        assertEquals("silent-garden-101", tapOpens(movies, 0));
    }

    @Test
    public void aSecondStopAtTheBottomWhileAPageLoadsAsksForNothingMore() {
        RecyclerView rv = taxonomy("status_id", 2);
        rows(rv, 6);
        int asked = requests("/api/animes_by_status");
        // While held, the server delays every /api/ answer until release, or for up to 10 seconds,
        // so both scrolls happen while page two is still loading.
        server.hold();
        scrollToEnd(rv);
        scrollToEnd(rv);
        server.release();
        rows(rv, 12);
        // A single extra request proves the second scroll was ignored.
        assertEquals(asked + 1, requests("/api/animes_by_status"));
    }

    @Test
    public void anErrorAnswerOrAFailedRequestStopsTheSpinner() {
        launchToMain();
        // Any path the server does not know gets a plain-text 404, so the screen receives an error
        // answer instead of JSON.
        apiAt(server.url() + "/missing/");
        TaxonomyAcZTO errored = open(TaxonomyAcZTO.class,
                new Intent(app, TaxonomyAcZTO.class).putExtra("name", "x").putExtra("genre_id", 1));
        waitFor("the spinner to go", () -> errored.findViewById(R.id.taxonomy_loading).getVisibility() == View.GONE);

        apiAt(server.apiUrl());
        server.stop();
        try {
            TaxonomyAcZTO failed = open(TaxonomyAcZTO.class,
                    new Intent(app, TaxonomyAcZTO.class).putExtra("name", "x").putExtra("type_id", 3));
            waitFor("the failure message", () -> app.getString(R.string.check_connection).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, failed.findViewById(R.id.taxonomy_loading).getVisibility());
        } finally {
            // Restarting in finally means later tests never meet a stopped server, even when an
            // assertion above fails.
            restartServer();
        }
    }

    @Test
    public void withoutAFilterItAsksToCheckTheConnection() {
        launchToMain();
        // Without any filter extra the screen shows the connection message straight away, with no
        // wait.
        open(TaxonomyAcZTO.class, new Intent(app, TaxonomyAcZTO.class).putExtra("name", "x"));
        assertEquals(app.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
    }
}
