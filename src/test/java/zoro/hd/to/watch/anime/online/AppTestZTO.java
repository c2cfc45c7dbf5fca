package zoro.hd.to.watch.anime.online;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.ApiZTO;
import zoro.hd.to.watch.anime.online.ui_zto.AnimeAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.MainAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.SplachAcZTO;

/**
 * Runs the app under Robolectric against the stand-in API server, which ApiZTO is pointed at
 * through its "zto.api.base" setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestZTO {
    protected static ApiServer server;
    private JsonObject status;
    protected Application app;

    @Before
    public void startServer() throws IOException {
        if (server == null) server = new ApiServer();
        apiAt(server.apiUrl());
        status = server.status().deepCopy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreStatus() {
        for (String key : status.keySet()) server.status().add(key, status.get(key));
    }

    /** Points the app at another API base, as its "zto.api.base" setting does when it starts. */
    protected static void apiAt(String base) {
        System.setProperty("zto.api.base", base);
        set(null, ApiZTO.class, "retro_api", null);
    }

    /** Sets a field the app keeps to itself, such as the ad an adapter was handed. */
    protected static void set(Object target, Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in API server back after a test stopped it. */
    protected static void restartServer() {
        try {
            server.start(5000, true);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** An interstitial that is ready but fails to show, as one can on a device. */
    protected static class FailingInterstitial extends MaxInterstitialAd {
        private MaxAdListener listener;

        public FailingInterstitial() {
            super("failing", null);
        }

        @Override
        public void setListener(MaxAdListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void showAd() {
            listener.onAdDisplayFailed(null, null);
        }
    }

    /** Lets the main looper and the network threads run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for things that should not happen. */
    protected static void settle() {
        int[] rounds = {0};
        waitFor("", () -> ++rounds[0] > 30);
    }

    /** The next activity the app starts, waited for. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the next activity the app starts, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) {
        Intent intent = nextStarted();
        assertNotNull(intent.getComponent());
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getName() + " but " + intent.getComponent().getClassName() + " started");
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Waits until the list shows rows, lays it out and returns its row views. */
    protected static List<View> rows(RecyclerView rv, int count) {
        waitFor("the list to hold " + count + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        layout(rv);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        // Posters arrive a little later and lay the rows out again; the next page waits for them.
        waitFor("the rows' images", () -> rows.stream().allMatch(AppTestZTO::imagesShown));
        layout(rv);
        return rows;
    }

    private static boolean imagesShown(View view) {
        if (view instanceof ImageView) return ((ImageView) view).getDrawable() != null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (!imagesShown(((ViewGroup) view).getChildAt(i))) return false;
        }
        return true;
    }

    /** The row at that position of the list, scrolled into view. */
    protected static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets the window lay its views out. */
    protected static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Launches the app as the system would and returns the home screen it opens. */
    protected MainAcZTO launchToMain() {
        open(SplachAcZTO.class, null);
        return follow(MainAcZTO.class);
    }

    /**
     * Opens the anime as a tap in a list does, after the launch has stored its settings. The answer
     * is held until the screen's first frame has built its menu, as on a device, where the network
     * is slower than a frame.
     */
    protected AnimeAcZTO openAnime(String slug) {
        launchToMain();
        Intent intent = new Intent(app, AnimeAcZTO.class);
        intent.putExtra("full_slug", slug);
        intent.putExtra("poster", server.url() + "/images/poster/" + slug + ".png");
        server.hold();
        AnimeAcZTO anime = open(AnimeAcZTO.class, intent);
        layout(anime.findViewById(R.id.anime_root));
        server.release();
        waitFor("the anime to show", () -> anime.findViewById(R.id.anime_root).getVisibility() == View.VISIBLE
                || ShadowToast.getTextOfLatestToast() != null);
        return anime;
    }

    /** Picks the drawer item, as a finger on it would, and returns the home screen. */
    protected static MainAcZTO choose(MainAcZTO main, int item) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        settle();
        return main;
    }

    /** A finger drag across the view, from one height to another. */
    protected static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        // The finger rests before it lifts, so the list does not fling on.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Scrolls the list to its end as a finger would, and lets it settle. */
    protected static void scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        layout(rv);
        drag(rv, rv.getHeight() * 0.8f, rv.getHeight() * 0.1f);
        settle();
    }

    /** What a finished pull on the refresh layout does: it shows the spinner and calls the listener. */
    protected static void pullToRefresh(SwipeRefreshLayout refresh) {
        refresh.setRefreshing(true);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    protected static int requests(String path) {
        int n = 0;
        synchronized (server.requests) {
            for (String r : server.requests) if (r.equals(path)) n++;
        }
        return n;
    }

    /** Every text shown under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
