package zoro.hd.to.watch.anime.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;

import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.ui_zto.AnimeAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.EpisodeAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.MainAcZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;

/**
 * Checks three things. Opening a push notification starts the anime or episode screen, carrying
 * the notification's fields as extras. The "attempt" counter in the "settings" preferences climbs
 * to 2 and is reset only from 2. Ad units come from the status answer, and with "tapdaq" as the
 * network a tap on a latest-episode row opens the anime screen at once.
 */
public class PushAndAdsTest extends AppTestZTO {

    /**
     * Both notifications share every field except "type", and "crimson-blade-100" names an anime
     * in the server's data, so either screen can load it.
     */
    private static JSONObject notification(String type) throws Exception {
        return new JSONObject().put("type", type).put("ep_full_slug", "episode-3").put("anime_full_slug", "crimson-blade-100")
                .put("title", "Crimson Blade").put("number", "3").put("poster", "p").put("anime_id", 1);
    }

    @Test
    public void anOpenedNotificationOpensItsAnimeOrEpisode() throws Exception {
        launchToMain();
        // The call reaches the app only through the handler it registered with
        // setNotificationOpenedHandler; with none registered nothing happens and no activity
        // starts.
        OneSignal.notificationOpened(notification("anime"));
        Intent anime = nextStarted();
        assertEquals(AnimeAcZTO.class.getName(), anime.getComponent().getClassName());
        assertEquals("crimson-blade-100", anime.getStringExtra("full_slug"));
        assertEquals("p", anime.getStringExtra("poster"));

        OneSignal.notificationOpened(notification("episode"));
        EpisodeAcZTO episode = follow(EpisodeAcZTO.class);
        assertEquals("episode-3", episode.getIntent().getStringExtra("ep_full_slug"));
        assertEquals(1, episode.getIntent().getIntExtra("anime_id", 0));
        // The title joins the notification's "title" and "number": "Crimson Blade" + " Episode " +
        // "3".
        assertEquals("Crimson Blade Episode 3", episode.getSupportActionBar().getTitle().toString());
        // Two rows match the server's answer for a known episode, which always lists exactly two
        // hosts, "Web" and "Direct".
        rows(episode.findViewById(R.id.episode_rv), 2);
    }

    @Test
    public void theCounterRisesToItsLimitAndResetsOnlyThere() {
        MainAcZTO main = launchToMain();
        SharedPreferences settings = app.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        // The third increase still reads 2, so the counter stops at 2 rather than wrapping or
        // growing.
        int[] expected = {1, 2, 2};
        for (int attempt : expected) {
            HandlerZTO.IncreaseCounter(main);
            assertEquals(attempt, settings.getInt("attempt", -1));
        }
        // From 1 the reset leaves the value alone, and from 2 it sets it to 0, so only the limit
        // triggers a reset.
        settings.edit().putInt("attempt", 1).apply();
        HandlerZTO.ResetCounter(main);
        assertEquals(1, settings.getInt("attempt", -1));
        settings.edit().putInt("attempt", 2).apply();
        HandlerZTO.ResetCounter(main);
        assertEquals(0, settings.getInt("attempt", -1));

        // The server builds each unit name from the "applovin_%s_i" pattern with a screen from its
        // "ads" list, and the value is that name plus "_unit", always active.
        AdItemZTO unit = HandlerZTO.getAdModel(main, "applovin_latest_i");
        assertEquals("applovin_latest_i_unit", unit.getValue());
        assertTrue(unit.isActive());
    }

    @Test
    public void withTapdaqAsTheNetworkGatedTapsGoStraightOn() {
        // status() returns the server's live object, so the change must come before launchToMain
        // fetches the status.
        server.status().addProperty("network", "tapdaq");
        MainAcZTO main = launchToMain();
        // Six rows is one full page, since the server pages lists six at a time.
        rows(main.findViewById(R.id.rv_latest_eps), 6).get(0).performClick();
        assertEquals(AnimeAcZTO.class.getName(), nextStarted().getComponent().getClassName());
    }
}
