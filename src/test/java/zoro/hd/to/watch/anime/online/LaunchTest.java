/*
 * Drives the splash activity against the test server's status answer and checks where launch
 * leads. On success it checks the stored settings, the ads units, the app rows and the home list.
 * An inactive status must show the message with its call-to-action button, and offline or failed
 * requests must show the connection prompt. Status flags for offers must lead to the promo screen.
 * Tests change server.status() before opening the splash, then use follow to reach the next
 * activity or waitFor when the answer comes later.
 */
package zoro.hd.to.watch.anime.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import zoro.hd.to.watch.anime.online.ui_zto.MainAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.SecondAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.SplachAcZTO;
import zoro.hd.to.watch.anime.online.utils_zto.DBmZTO;

public class LaunchTest extends AppTestZTO {

    @Test
    public void launchStoresTheStatusAndOpensTheLatestEpisodes() {
        open(SplachAcZTO.class, null);
        MainAcZTO main = follow(MainAcZTO.class);

        // The splash stores the status in the "settings" preferences. The -1 default for counter
        // makes an unwritten key fail the check rather than pass as zero.
        SharedPreferences settings = app.getSharedPreferences("settings", 0);
        assertEquals("applovin", settings.getString("network", null));
        assertEquals(server.url(), settings.getString("homelink", null));
        assertEquals(2, settings.getInt("counter", -1));
        // Only containment is checked, so the stored ads string may hold more than this unit name.
        assertTrue(app.getSharedPreferences("ads", 0).getString("applovin_latest_i", "").contains("applovin_latest_i_unit"));
        // Two rows in the apps table are expected from this status; try-with-resources closes the
        // cursor.
        try (Cursor apps = new DBmZTO(app).getReadableDatabase().query("apps", null, null, null, null, null, null)) {
            assertEquals(2, apps.getCount());
        }

        RecyclerView latest = main.findViewById(R.id.rv_latest_eps);
        // The first row of the home list is expected to show episode 3, once the list holds its
        // first page of 6 rows.
        assertEquals("EP N° 3", texts(rows(latest, 6).get(0)).get(0));
    }

    /**
     * Marks the status inactive with the given btncode, opens the splash and waits for the
     * maintenance message. The test below tries three codes: 0 shows no button, 1 an update link
     * and 2 a button that continues home.
     */
    private SplachAcZTO inactive(int btncode) {
        server.status().addProperty("active", false);
        server.status().addProperty("btncode", btncode);
        SplachAcZTO splash = open(SplachAcZTO.class, null);
        TextView message = splash.findViewById(R.id.logmessage);
        // The message appears only after the status request answers, so it is polled rather than
        // read at once.
        waitFor("the server's message", () -> message.getVisibility() == View.VISIBLE);
        assertEquals("The service is under maintenance, please come back later.", message.getText().toString());
        return splash;
    }

    @Test
    public void anInactiveStatusShowsTheMessageAndItsButton() {
        assertEquals(View.GONE, inactive(0).findViewById(R.id.call_to_action).getVisibility());

        Button update = inactive(1).findViewById(R.id.call_to_action);
        assertEquals("Update", update.getText().toString());
        // The update button must start a plain ACTION_VIEW intent on the link given by the status.
        update.performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/update", link.getDataString());

        inactive(2).findViewById(R.id.call_to_action).performClick();
        follow(MainAcZTO.class);
    }

    @Test
    public void offlineItAsksToCheckTheConnectionUntilOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for offline. requests counts the status calls, so the retry
        // can be shown to make none.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int asked = requests("/api/status");
        SplachAcZTO splash = open(SplachAcZTO.class, null);
        Button retry = splash.findViewById(R.id.call_to_action);
        assertEquals(app.getString(R.string.check_connection), ((TextView) splash.findViewById(R.id.logmessage)).getText().toString());
        assertEquals(app.getString(R.string.try_again), retry.getText().toString());
        retry.performClick();
        // settle runs pending work first, so a status request started by the retry would already
        // be counted.
        settle();
        assertEquals(asked, requests("/api/status"));
        assertEquals(View.VISIBLE, retry.getVisibility());

        // A connected wifi network lets the same retry button go on to the home screen.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        follow(MainAcZTO.class);
    }

    @Test
    public void anErrorAnswerOrAFailedRequestOffersTheRetry() {
        // Pointing the API at a path the server does not serve gives an error answer instead of
        // data, and the retry must still appear.
        apiAt(server.url() + "/missing/");
        Button retry = open(SplachAcZTO.class, null).findViewById(R.id.call_to_action);
        waitFor("the retry", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.try_again), retry.getText().toString());
        // The API is restored before the retry, so this tap must succeed and reach home.
        apiAt(server.apiUrl());
        retry.performClick();
        follow(MainAcZTO.class);

        // A stopped server makes the request fail outright, and the connection message is
        // expected. restartServer sits in finally so later tests get a server even if the
        // assertion fails.
        server.stop();
        try {
            TextView message = open(SplachAcZTO.class, null).findViewById(R.id.logmessage);
            waitFor("the message", () -> message.getVisibility() == View.VISIBLE);
            assertEquals(app.getString(R.string.check_connection), message.getText().toString());
        } finally {
            restartServer();
        }
    }

    @Test
    public void withPromotedAppsOrOffersItOpensThePromoScreen() {
        // The promo intent must carry __offers true and __apps false. The true default for __apps
        // makes a missing extra fail.
        server.status().addProperty("__offers", true);
        open(SplachAcZTO.class, null);
        Intent promo = nextStarted();
        assertEquals(SecondAcZTO.class.getName(), promo.getComponent().getClassName());
        assertTrue(promo.getBooleanExtra("__offers", false));
        assertFalse(promo.getBooleanExtra("__apps", true));
    }
}
