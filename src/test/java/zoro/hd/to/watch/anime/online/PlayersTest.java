/*
 * Checks the episode screen and both players. Opening an episode must record it once and list its
 * hosts, and each host must open the web or the direct player with its source. Failures must show
 * a toast and close the player, and timers must end with the activities. The direct player's
 * quality, speed, scaling, lock, seek and play controls must act on its ExoPlayer. episode builds
 * the intent an episode tap would, and choose taps a host. Tests that stop the server or change
 * its data restore it in finally.
 */
package zoro.hd.to.watch.anime.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonArray;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zoro.hd.to.watch.anime.online.adapters_zto.ServersCAdapterZto;
import zoro.hd.to.watch.anime.online.ui_zto.DirectPlayerZTO;
import zoro.hd.to.watch.anime.online.ui_zto.EpisodeAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.WebPlayerZTO;
import zoro.hd.to.watch.anime.online.utils_zto.EpisodeDBMZTO;

public class PlayersTest extends AppTestZTO {

    private static final String SLUG = "crimson-blade-100";

    /** Opens the episode's servers as a tap on an episode does. */
    private EpisodeAcZTO episode(String epSlug) {
        // The number "2" and the "episode-2" slug describe the same episode, and every test here
        // uses the one anime in SLUG.
        return open(EpisodeAcZTO.class, new Intent(app, EpisodeAcZTO.class).putExtra("ep_full_slug", epSlug)
                .putExtra("anime_full_slug", SLUG).putExtra("anime_id", 1).putExtra("poster", "")
                .putExtra("title", "Crimson Blade").putExtra("number", "2"));
    }

    /**
     * The progress dialog must show right after the tap and be gone once the player intent has
     * started, so a dialog left open fails here.
     */
    private Intent choose(List<View> hosts, int index) {
        hosts.get(index).findViewById(R.id.episode_host_choose).performClick();
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        Intent player = nextStarted();
        assertFalse(wait.isShowing());
        return player;
    }

    @Test
    public void anEpisodeIsRecordedOnceAndItsHostsOpenTheirPlayers() {
        launchToMain();
        // The episode is opened twice, yet the explored table must hold one row, so a repeat visit
        // is not recorded again.
        episode("episode-2");
        List<View> hosts = rows(episode("episode-2").findViewById(R.id.episode_rv), 2);
        assertEquals(1, DatabaseUtils.queryNumEntries(new EpisodeDBMZTO(app).getReadableDatabase(), "explored"));
        assertEquals("Server Web", texts(hosts.get(0)).get(0));
        assertEquals("Server Direct", texts(hosts.get(1)).get(0));

        Intent web = choose(hosts, 0);
        assertEquals(WebPlayerZTO.class.getName(), web.getComponent().getClassName());
        // The web host gets a full watch link. The direct host gets the relative slug path as src,
        // with the server root passed separately as hs.
        assertEquals(server.url() + "/watch/" + SLUG + "/episode-2", web.getStringExtra("src"));
        Intent direct = choose(hosts, 1);
        assertEquals(DirectPlayerZTO.class.getName(), direct.getComponent().getClassName());
        assertEquals(SLUG + "/episode-2", direct.getStringExtra("src"));
        assertEquals(server.url(), direct.getStringExtra("hs"));
    }

    @Test
    public void aFailedRequestSaysSoAndClosesThePlayer() {
        launchToMain();
        // With the server down, the episode screen must show the retry toast and hide its list. A
        // direct player opened with an empty hs must then finish by itself.
        server.stop();
        try {
            EpisodeAcZTO servers = episode("episode-2");
            waitFor("the failure message", () -> "Try Again Please!!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, servers.findViewById(R.id.episode_rv).getVisibility());
            DirectPlayerZTO player = open(DirectPlayerZTO.class, new Intent(app, DirectPlayerZTO.class)
                    .putExtra("src", SLUG + "/episode-2").putExtra("hs", ""));
            waitFor("the player to close", player::isFinishing);
        } finally {
            restartServer();
        }
    }

    @Test
    public void aHostOpensItsPlayerWhenItsAdFailsToShow() {
        launchToMain();
        // The counter is reset and the adapter's interstitial is replaced by a failing one, and
        // host 1 must still open the direct player.
        app.getSharedPreferences("settings", 0).edit().putInt("counter", 0).apply();
        RecyclerView rv = episode("episode-2").findViewById(R.id.episode_rv);
        List<View> hosts = rows(rv, 2);
        set(rv.getAdapter(), ServersCAdapterZto.class, "maxInterstitialAd", new FailingInterstitial());
        assertEquals(DirectPlayerZTO.class.getName(), choose(hosts, 1).getComponent().getClassName());
    }

    /**
     * Counts live threads whose name starts with "Timer-", the default name java.util.Timer gives
     * its thread. A timer left running after destroy keeps the count above the earlier value.
     */
    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void thePlayersEndTheirTimersWhenClosed() {
        launchToMain();
        long before = timers();
        // The restart and resume steps start each player again mid-life, so timers begun on resume
        // must also end. The check allows the count to fall below before, as other timers may end
        // too.
        Robolectric.buildActivity(DirectPlayerZTO.class, new Intent(app, DirectPlayerZTO.class).putExtra("src", SLUG + "/episode-2")
                .putExtra("hs", "")).setup().pause().stop().restart().start().resume().pause().stop().destroy();
        Robolectric.buildActivity(WebPlayerZTO.class, new Intent(app, WebPlayerZTO.class)
                .putExtra("src", server.url() + "/watch/" + SLUG + "/episode-2")).setup().pause().resume().pause().stop().destroy();
        waitFor("the players' timers to end", () -> timers() <= before);
    }

    @Test
    public void aServerWithoutQualitiesLeavesThePlayerEmpty() {
        launchToMain();
        // The saved qualities are put back in finally. With an empty array, the player must load
        // no media item and stay open.
        JsonArray qualities = server.data().getAsJsonArray("qualities");
        server.data().add("qualities", new JsonArray());
        try {
            int asked = requests("/api/server");
            DirectPlayerZTO player = open(DirectPlayerZTO.class, new Intent(app, DirectPlayerZTO.class)
                    .putExtra("src", SLUG + "/episode-2").putExtra("hs", ""));
            waitFor("the qualities' answer", () -> requests("/api/server") > asked);
            settle();
            assertEquals(null, ((PlayerView) player.findViewById(R.id.player_view)).getPlayer().getCurrentMediaItem());
            assertFalse(player.isFinishing());
        } finally {
            server.data().add("qualities", qualities);
        }
    }

    @Test
    public void theWebPlayerLoadsTheHostPageAndBackCloses() {
        launchToMain();
        String src = server.url() + "/watch/" + SLUG + "/episode-2";
        WebPlayerZTO web = open(WebPlayerZTO.class, new Intent(app, WebPlayerZTO.class).putExtra("src", src));
        // The shadow WebView records the last loaded URL, which must be the src exactly.
        assertEquals(src, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    /**
     * Reads the URI of the media item now loaded; it throws if none is loaded.
     */
    private static String playing(PlayerView view) {
        return view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** Picks the choice in the dialog just opened, after checking its choices. */
    private static void pick(List<String> choices, int which) {
        // Each given choice is compared in order with the list adapter's items. which serves as
        // the position and the id of the click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < choices.size(); i++) assertEquals(choices.get(i), dialog.getListView().getAdapter().getItem(i));
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(which), which, which);
    }

    @Test
    public void theDirectPlayerLoadsTheFirstQualityAndItsControlsWork() {
        launchToMain();
        DirectPlayerZTO player = open(DirectPlayerZTO.class, new Intent(app, DirectPlayerZTO.class)
                .putExtra("src", SLUG + "/episode-2").putExtra("hs", server.url()).putExtra("title", "Crimson Blade Episode 2"));
        PlayerView view = player.findViewById(R.id.player_view);
        String hls = server.url() + "/hls/" + SLUG + "/episode-2/";
        // The first quality, 720p, is expected to load without any choice, once its playlist has
        // been requested.
        waitFor("the first quality's playlist", () -> requests("/hls/" + SLUG + "/episode-2/720p.m3u8") > 0);
        assertEquals(hls + "720p.m3u8", playing(view));

        player.findViewById(R.id.qualities).performClick();
        pick(List.of("720p", "360p"), 1);
        waitFor("the chosen quality's playlist", () -> requests("/hls/" + SLUG + "/episode-2/360p.m3u8") > 0);
        assertEquals(hls + "360p.m3u8", playing(view));

        player.findViewById(R.id.exo_playback_speed).performClick();
        // The third speed choice, Fast, must set the playback speed to 1.5.
        pick(List.of("Slow", "Normal", "Fast"), 2);
        assertEquals(1.5f, view.getPlayer().getPlaybackParameters().speed, 0f);

        TextView log = player.findViewById(R.id.log);
        // Three taps must cycle the resize mode FILL, ZOOM, FIT in that order, writing each name
        // to the log view.
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT};
        String[] names = {"FILL", "ZOOM", "FIT"};
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.exo_scaling).performClick();
            assertEquals(modes[i], view.getResizeMode());
            assertEquals(names[i], log.getText().toString());
        }

        // Locking hides the controls' root as INVISIBLE and shows unlock; unlocking reverses this
        // and hides unlock as GONE.
        player.findViewById(R.id.lock).performClick();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.root_layout).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.unlock).getVisibility());
        player.findViewById(R.id.unlock).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.root_layout).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.unlock).getVisibility());

        // Fast forward must add exactly 5000 ms, and rewind must take the same 5000 ms back,
        // landing on the saved position.
        long at = view.getPlayer().getCurrentPosition();
        player.findViewById(R.id.exo_ffwd).performClick();
        assertEquals("+5 Sec", log.getText().toString());
        assertEquals(at + 5000, view.getPlayer().getCurrentPosition());
        player.findViewById(R.id.exo_rew).performClick();
        assertEquals(at, view.getPlayer().getCurrentPosition());

        player.findViewById(R.id.exo_pause).performClick();
        assertFalse(view.getPlayer().getPlayWhenReady());
        player.findViewById(R.id.exo_play).performClick();
        assertTrue(view.getPlayer().getPlayWhenReady());

        // The back button on the player view must finish the activity.
        player.findViewById(R.id.video_back).performClick();
        assertTrue(player.isFinishing());
    }
}
