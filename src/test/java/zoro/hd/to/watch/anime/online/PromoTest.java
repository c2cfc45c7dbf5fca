/*
 * Checks the promo screen that the splash opens when the status sets __apps or __offers. The
 * stored apps must appear after the status timer, offers must be fetched from their link, and each
 * row and its button must open a link. Enter must go home. promo sets the flag and a 2000 ms timer
 * before opening the splash, then follows into the promo activity.
 */
package zoro.hd.to.watch.anime.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

import zoro.hd.to.watch.anime.online.ui_zto.MainAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.SecondAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.SplachAcZTO;

public class PromoTest extends AppTestZTO {

    private SecondAcZTO promo(String flag) {
        server.status().addProperty(flag, true);
        server.status().addProperty("timer", 2000);
        open(SplachAcZTO.class, null);
        return follow(SecondAcZTO.class);
    }

    /**
     * The link must open as a plain ACTION_VIEW intent on exactly that address.
     */
    private void assertOpens(View view, String link) {
        view.performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(link, open.getDataString());
    }

    @Test
    public void theStoredAppsShowAfterTheTimerAndEnterGoesHome() {
        SecondAcZTO promo = promo("__apps");
        assertEquals(View.GONE, promo.findViewById(R.id.secondRoot).getVisibility());
        // The root stays GONE until the main looper has run 2000 ms, matching the timer given in
        // the status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, promo.findViewById(R.id.secondRoot).getVisibility());
        List<View> apps = rows(promo.findViewById(R.id.rv), 2);
        // Each app row shows its name, its description and the button label, and a tap on the row
        // or its button must open the link.
        assertEquals(List.of("Manga Reader", "Read manga offline", "Open"), texts(apps.get(0)));
        assertOpens(apps.get(0), "https://example.org/apps/manga");
        assertOpens(apps.get(1).findViewById(R.id.app_btn), "https://example.org/apps/drama");

        promo.findViewById(R.id.enter).performClick();
        follow(MainAcZTO.class);
    }

    @Test
    public void withoutItsOffersThePromoScreenStillShowsEnter() {
        server.status().addProperty("__offers", true);
        open(SplachAcZTO.class, null);
        // The promo intent is kept, and the server is stopped before the screen opens, so the
        // offers request fails. The screen must still show, with an empty list.
        Intent promo = nextStarted();
        server.stop();
        try {
            SecondAcZTO screen = open(SecondAcZTO.class, promo);
            waitFor("the screen", () -> screen.findViewById(R.id.secondRoot).getVisibility() == View.VISIBLE);
            assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv)).getAdapter().getItemCount());
        } finally {
            restartServer();
        }
    }

    @Test
    public void theOffersComeFromTheOffersLink() {
        SecondAcZTO promo = promo("__offers");
        // Offers arrive from a request, so the screen's visibility is polled rather than advanced
        // by a fixed time.
        waitFor("the offers", () -> promo.findViewById(R.id.secondRoot).getVisibility() == View.VISIBLE);
        List<View> offers = rows(promo.findViewById(R.id.rv), 2);
        assertEquals(List.of("Sky Racer", "Install now", "Open"), texts(offers.get(1)));
        assertOpens(offers.get(1).findViewById(R.id.offer_btn), "https://example.org/offers/racer");
        assertOpens(offers.get(0), "https://example.org/offers/puzzle");
    }
}
