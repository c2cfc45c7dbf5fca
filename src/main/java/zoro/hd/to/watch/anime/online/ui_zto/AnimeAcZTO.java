/*
 * Shows the details of one anime fetched by its slug, fills the views with the result, and lets
 * the user open episode, year or status screens, bookmark the anime, or share the app. Which ad
 * network runs comes from the "network" preference: "tapdaq" or "applovin" starts that SDK, and
 * any other value shows no ads. onCreate binds the views and reads the preferences first, then
 * starts the ads, then sends the network request. The done flag, set only after a successful
 * response, is shared by the bookmark menu and the ad callbacks. Navigation to another screen
 * either happens at once or waits until a shown ad is closed or fails to show.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.bumptech.glide.Glide;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListener;

import java.util.List;
import java.util.Objects;

import jp.wasabeef.glide.transformations.BlurTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.adapters_zto.ATypesCAdapterZto;
import zoro.hd.to.watch.anime.online.adapters_zto.AnimeGenresCAdapterZto;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AnimeItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AnimeModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.FavoriteItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.Item;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.ApiZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.LinksZTO;
import zoro.hd.to.watch.anime.online.utils_zto.FavDBMZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;
import zoro.hd.to.watch.anime.online.utils_zto.SerifFontManagerZTO;

/**
 * Many fields below are filled only by the network response or the ad SDK callbacks, so they may
 * be null or zero until those run.
 */
public class AnimeAcZTO extends AppCompatActivity {

    /**
     * Created only inside the AppLovin init callback when the interstitial unit is active; null
     * otherwise, which the watch-now handler checks before use.
     */
    private MaxInterstitialAd maxInterstitialAd;
    private SharedPreferences settings;
    /**
     * Assigned only on the Tapdaq path; null otherwise, and the click handlers test for null to
     * fall back to navigating directly.
     */
    private AdItemZTO tapdaq_anime_i;
    private AdItemZTO applovin_anime_i, applovin_anime_b, applovin_anime_n;
    private MaxAdView maxBannerAdView, nativeMaxAdView;
    private TextView anime_title, anime_story, anime_watch_now, other_names_view;
    private FrameLayout animeBannerRoot, animeNativeRoot;
    private ImageView anime_poster;
    private Button anime_start_airing, anime_status;
    private RecyclerView anime_genres_rv;
    private RecyclerView anime_types_rv;
    private ProgressBar anime_loading;
    private NestedScrollView anime_root;
    /**
     * Filled from the response and reused later by the bookmark record and the episodes intent;
     * null until a successful response.
     */
    private String full_slug, start_airing, type, status, title, poster, network;
    private int anime_id;
    private Activity activity;
    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    private Call<AnimeModelZTO> call_anime = null;
    /**
     * Becomes true only after a successful response; bookmark toggling and the ad-loaded callbacks
     * both check it.
     */
    private boolean done = false;
    /**
     * Mirrors whether anime_id is stored in the favourites database, so the menu handler knows
     * which way to toggle.
     */
    private boolean bookmarked = false;
    /**
     * Captured in onCreateOptionsMenu; item 0 is treated as the bookmark icon by both onResponse
     * and onOptionsItemSelected.
     */
    private Menu menu;
    private FavDBMZTO favDBMZTO;
    private AnimeGenresCAdapterZto animeGenresCAdapterZto;
    private ATypesCAdapterZto aTypesCAdapterZto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Custom SERIF
        SerifFontManagerZTO.override(AnimeAcZTO.this);
        setContentView(R.layout.anime_ac_zto);

        // Must run before the network check, because network is read from preferences inside it;
        // with the default "fg" neither branch runs and no ad SDK starts.
        InitAnimeInterfaceVariables();
        if (network.contains("tapdaq")) {
            InitTapdaq();
        } else if (network.contains("applovin")) {
            InitApplovinMax();
        }

        // The caller must pass a "full_slug" extra; if the intent has no extras at all,
        // getExtras() returns null and this line throws.
        full_slug = getIntent().getExtras().getString("full_slug");
        getAnime();

    }

    /**
     * Binds every view, sets up the toolbar with a close icon, leaves both horizontal lists empty,
     * draws a blurred background, then reads the ad network setting and opens the favourites
     * database helper.
     */
    private void InitAnimeInterfaceVariables() {
        Toolbar toolbar = findViewById(R.id.anime_toolbar);
        ImageView anime_blur_poster = findViewById(R.id.anime_blured_poster);
        anime_title = findViewById(R.id.anime_title);
        other_names_view = findViewById(R.id.other_names_view);
        anime_poster = findViewById(R.id.anime_poster);
        anime_start_airing = findViewById(R.id.anime_start_airing);
        anime_status = findViewById(R.id.anime_status);
        anime_genres_rv = findViewById(R.id.anime_genres_rv);
        anime_types_rv = findViewById(R.id.anime_types_rv);
        anime_story = findViewById(R.id.anime_story);
        anime_watch_now = findViewById(R.id.anime_watch_now);
        anime_root = findViewById(R.id.anime_root);
        anime_loading = findViewById(R.id.anime_loading);
        animeNativeRoot = findViewById(R.id.animeNativeRoot);
        animeBannerRoot = findViewById(R.id.animeBannerRoot);

        activity = this;

        //Initialize Toolbar
        this.setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.anime_infos_all);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.close_ic_zto);

        //Set 2 RecyclerViews LayoutManager
        anime_genres_rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Both lists stay empty until the response arrives and getAnime sets their adapters.
        anime_genres_rv.setAdapter(null);
        anime_types_rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        anime_types_rv.setAdapter(null);
        //Set Blur Background
        Glide.with(getApplicationContext()).
                load(getIntent().getExtras().getString("poster"))
                .override(99, 301).
                transform(new BlurTransformation(32)).into(anime_blur_poster);

        settings = activity.getSharedPreferences("settings", MODE_PRIVATE);
        // Falls back to "fg" when unset, which matches neither "tapdaq" nor "applovin".
        network = settings.getString("network", "fg");
        favDBMZTO = new FavDBMZTO(activity);

    }

    /**
     * Starts Tapdaq only when the "tapdaq_anime_i" unit is active. The credentials come from
     * preferences, and when a key is unset its own name is used as the default value. Consent is
     * set to true and age restriction to false before initialize. The video itself is loaded
     * later, in TapdaqInitListener.
     */
    private void InitTapdaq() {

        tapdaq_anime_i = HandlerZTO.getAdModel(activity, "tapdaq_anime_i");
        if (tapdaq_anime_i.isActive()) {
            SharedPreferences prefs = activity.getSharedPreferences("settings", MODE_PRIVATE);
            String app_id = prefs.getString("app_id", "app_id");
            String client_key = prefs.getString("client_key", "client_key");

            TapdaqConfig config = Tapdaq.getInstance().config();
            config.setConsentStatus(STATUS.TRUE);
            config.setAgeRestrictedUserStatus(STATUS.FALSE);
            Tapdaq.getInstance().initialize(activity, app_id, client_key, config, new TapdaqInitListener());

        }

    }

    /**
     * Reads three AppLovin units (interstitial, banner, MREC) and initializes the SDK only if at
     * least one is active. Each active unit is then built and loaded inside the init callback, so
     * no ad is requested before the SDK is ready.
     */
    private void InitApplovinMax() {

        applovin_anime_i = HandlerZTO.getAdModel(activity, "applovin_anime_i");
        applovin_anime_b = HandlerZTO.getAdModel(activity, "applovin_anime_b");
        applovin_anime_n = HandlerZTO.getAdModel(activity, "applovin_anime_n");

        if (applovin_anime_i.isActive() || applovin_anime_b.isActive() || applovin_anime_n.isActive()) {
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinPrivacySettings.setHasUserConsent(true, activity);
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
            AppLovinPrivacySettings.setDoNotSell(false, activity);

            AppLovinSdk.initializeSdk(activity, configuration -> {
                // AppLovin SDK is initialized, start loading ads
                if (applovin_anime_b.isActive()) {
                    maxBannerAdView = new MaxAdView(applovin_anime_b.getValue(), activity);
                    maxBannerAdView.setListener(new BannerListener());

                    // Stretch to the width of the screen for banners to be fully functional
                    int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
                    // The banner's height comes from the banner_height dimension and its width
                    // matches the parent container.
                    maxBannerAdView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

                    animeBannerRoot.addView(maxBannerAdView);
                    maxBannerAdView.loadAd();
                }
                if (applovin_anime_n.isActive()) {
                    // The native slot is an MREC view sized to 300x250 dp, converted to pixels for
                    // the layout params.
                    nativeMaxAdView = new MaxAdView(applovin_anime_n.getValue(), MaxAdFormat.MREC, activity);
                    nativeMaxAdView.setListener(new NativeListener());

                    int width = AppLovinSdkUtils.dpToPx(activity, 300);
                    int height = AppLovinSdkUtils.dpToPx(activity, 250);

                    nativeMaxAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                    animeNativeRoot.addView(nativeMaxAdView);
                    nativeMaxAdView.loadAd();
                }
                if (applovin_anime_i.isActive()) {
                    // The interstitial is only loaded here; its listener is attached at show time
                    // in the watch-now handler, so that the handler knows which slug to open.
                    maxInterstitialAd = new MaxInterstitialAd(applovin_anime_i.getValue(), activity);
                    maxInterstitialAd.loadAd();

                }
            });
        }
    }

    /**
     * Requests the anime asynchronously through Retrofit; the callback runs on the main thread on
     * Android, so it can touch views directly. A response counts as successful only when the body
     * is non-null and its status field equals 200.
     */
    private void getAnime() {

        LinksZTO linksZTO = ApiZTO.getRetrofit().create(LinksZTO.class);
        call_anime = linksZTO.getAnime(full_slug, getPackageName(), "v1");
        call_anime.enqueue(new Callback<AnimeModelZTO>() {
            @Override
            public void onResponse(Call<AnimeModelZTO> call,
                                   Response<AnimeModelZTO> response) {

                AnimeModelZTO animeModelZTO = response.body();
                if (animeModelZTO != null && animeModelZTO.getStatus() == 200) {
                    AnimeItemZTO animeItemZTO = animeModelZTO.getData();
                    //To Later use in episodes Ac
                    anime_id = animeItemZTO.getId();
                    title = animeItemZTO.getName();
                    poster = animeItemZTO.getPoster();

                    start_airing = String.valueOf(animeItemZTO.getStart_airing());
                    // Takes the first type's name, so an empty types list would throw here.
                    type = animeItemZTO.getTypes().get(0).getName();
                    status = animeItemZTO.getStatus().getName();
                    anime_title.setText(animeItemZTO.getName());
                    anime_start_airing.setText(String.valueOf(animeItemZTO.getStart_airing()));
                    // If a Tapdaq video is ready it is shown, and YearVideoListener opens the year
                    // screen when the video closes; otherwise the year screen opens at once. The
                    // AppLovin interstitial is not used for this button.
                    anime_start_airing.setOnClickListener(v -> {
                        if (tapdaq_anime_i != null && Tapdaq.getInstance().isVideoReady(activity, tapdaq_anime_i.getValue())) {
                            Tapdaq.getInstance().showVideo(activity,
                                    tapdaq_anime_i.getValue(),
                                    new YearVideoListener(animeItemZTO.getStart_airing()));

                        } else {
                            GoToYear(animeItemZTO.getStart_airing());
                        }
                    });

                    // An empty description hides the story view, but the text is still set below.
                    if (animeItemZTO.getDescription().equals("")) {
                        anime_story.setVisibility(View.GONE);
                    }
                    anime_story.setText(animeItemZTO.getDescription());
                    anime_status.setText(animeItemZTO.getStatus().getName());
                    anime_status.setOnClickListener(v -> {

                        // Same pattern as the year button: navigation to the status screen is
                        // deferred until the video closes, or done at once when no video is ready.
                        if (tapdaq_anime_i != null && Tapdaq.getInstance().isVideoReady(activity, tapdaq_anime_i.getValue())) {
                            Tapdaq.getInstance().showVideo(activity,
                                    tapdaq_anime_i.getValue(),
                                    new StatusVideoListener(animeItemZTO.getStatus().getName(),
                                            animeItemZTO.getStatus().getId()));

                        } else {
                            GoToStatus(animeItemZTO.getStatus().getName(), animeItemZTO.getStatus().getId());
                        }
                    });
                    Glide.with(getApplicationContext()).
                            load(animeItemZTO.getPoster())
                            .override(400, 550).
                            centerCrop().into(anime_poster);

                    // An empty alternate name hides the view instead of showing blank text.
                    if (animeItemZTO.getAlternate().equals("")) {
                        other_names_view.setVisibility(View.GONE);
                    } else {
                        other_names_view.setText(animeItemZTO.getAlternate());
                    }

                    List<Item> genres = animeItemZTO.getGenres();
                    animeGenresCAdapterZto =
                            new AnimeGenresCAdapterZto(activity, genres, tapdaq_anime_i);
                    anime_genres_rv.setAdapter(animeGenresCAdapterZto);

                    List<Item> types = animeItemZTO.getTypes();
                    aTypesCAdapterZto =
                            new ATypesCAdapterZto(activity, types, tapdaq_anime_i);
                    anime_types_rv.setAdapter(aTypesCAdapterZto);

                    // The counter update runs before the values are read, so attempt and counter
                    // already reflect this tap. An ad is shown only when attempt >= counter. For
                    // example, with attempt 2 and counter 3 the episodes open directly; with
                    // attempt 3 and counter 3 the ad shows and the counter is reset. In both ad
                    // branches the episodes open from the listener once the ad is done, and in
                    // every other case they open immediately.
                    anime_watch_now.setOnClickListener(v -> {

                        HandlerZTO.IncreaseCounter(activity);

                        int attempt = settings.getInt("attempt", 0);
                        int counter = settings.getInt("counter", 0);

                        if (network.contains("tapdaq") && tapdaq_anime_i != null &&
                                Tapdaq.getInstance().isVideoReady(activity, tapdaq_anime_i.getValue()) && attempt >= counter) {

                            Tapdaq.getInstance().showVideo(activity,
                                    tapdaq_anime_i.getValue(),
                                    new TapdaqInterListener(full_slug));
                            HandlerZTO.ResetCounter(activity);

                        } else if (network.contains("applovin") && applovin_anime_i != null &&
                                maxInterstitialAd != null && applovin_anime_i.isActive() && maxInterstitialAd.isReady()
                                && attempt >= counter) {
                            // The listener is set just before showing, so its onAdHidden knows
                            // which slug to open.
                            maxInterstitialAd.setListener(new MaxInterListener(full_slug));
                            maxInterstitialAd.showAd();
                            HandlerZTO.ResetCounter(activity);

                        } else {
                            Episodes(full_slug);
                        }

                    });
                    // Relies on menu having been set by onCreateOptionsMenu; the icon reflects the
                    // stored state so the first tap toggles in the right direction.
                    if (favDBMZTO.isBookmarked(anime_id)) {
                        menu.getItem(0).setIcon(getDrawable(R.drawable.bookmark_ic_zto));
                        bookmarked = true;
                    } else {
                        menu.getItem(0).setIcon(getDrawable(R.drawable.unbookmark_ic_zto));
                        bookmarked = false;
                    }

                    // Set before the delay, so a banner, MREC or interstitial that finishes
                    // loading in the meantime can reveal the content earlier than the timer.
                    done = true;
                    // The delay in milliseconds comes from preferences; the default 0 reveals the
                    // content on the next pass of the main looper.
                    int timer = settings.getInt("timer", 0);
                    new Handler().postDelayed(() -> {
                        anime_watch_now.setVisibility(View.VISIBLE);
                        anime_loading.setVisibility(View.GONE);
                        anime_root.setVisibility(View.VISIBLE);
                    }, timer);
                } else {
                    // On a bad response only a toast appears and the spinner is hidden; the
                    // content stays hidden and done stays false, so the bookmark action does
                    // nothing.
                    Toast.makeText(getApplicationContext(), getString(R.string.not_found), Toast.LENGTH_SHORT).show();
                    anime_loading.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onFailure(Call<AnimeModelZTO> call, Throwable t) {
                // On a network failure the spinner is hidden with no message, and the content
                // stays hidden.
                anime_loading.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Opens TaxonomyAcZTO filtered by year, passing the year both as the display name string and
     * as an int extra.
     */
    private void GoToYear(int year) {
        Intent intent = new Intent(activity, TaxonomyAcZTO.class);
        intent.putExtra("name", String.valueOf(year));
        intent.putExtra("year", year);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AnimeAcZTO.this.startActivity(intent);
    }

    /**
     * Opens TaxonomyAcZTO filtered by status, passing the status name for display and its id.
     */
    private void GoToStatus(String name, int status_id) {
        Intent intent = new Intent(activity, TaxonomyAcZTO.class);
        intent.putExtra("name", name);
        intent.putExtra("status_id", status_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AnimeAcZTO.this.startActivity(intent);
    }

    /**
     * Passes the slug plus the id, title and poster saved from the response; the NEW_TASK flag
     * goes with starting from the application context.
     */
    private void Episodes(String slug) {
        Intent episodes_intent = new Intent(getApplicationContext(), EpisodesAcZTO.class);
        episodes_intent.putExtra("full_slug", slug);
        episodes_intent.putExtra("anime_id", anime_id);
        episodes_intent.putExtra("title", title);
        episodes_intent.putExtra("poster", poster);
        episodes_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AnimeAcZTO.this.startActivity(episodes_intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu._anime_zto, menu);
        // Kept so the response handler and the bookmark action can change item 0's icon later.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.bookmark:
                // Toggling works only after a successful load. The icon and flag change only when
                // the database call returns true, so a failed write leaves the UI matching the
                // stored state.
                if (done && bookmarked) {
                    if (favDBMZTO.UnBookmarkAnime(anime_id)) {
                        menu.getItem(0).setIcon(getDrawable(R.drawable.unbookmark_ic_zto));
                        bookmarked = false;
                    }

                } else if (done && !bookmarked) {
                    // The record is built from fields saved in onResponse, with start_airing
                    // stored as a string.
                    FavoriteItemZTO myAnimeModelZTO = new FavoriteItemZTO(anime_id,
                            title, full_slug, poster, type, status, start_airing);
                    if (favDBMZTO.BookmarkAnime(myAnimeModelZTO)) {
                        menu.getItem(0).setIcon(getDrawable(R.drawable.bookmark_ic_zto));
                        bookmarked = true;
                    }
                }
                return true;
            case R.id.share:
                // Shares a plain-text message whose subject is "Watch " plus the title, and whose
                // body is a store link built from this app's package name; this goes through a
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String subject = "Watch " + title;
                String description = "Get the app from https://play.google.com/store/apps/details?id="
                        + getPackageName();
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, description);
                AnimeAcZTO.this.startActivity(Intent.createChooser(intent, "Share Using"));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending call keeps its callback from touching views after destroy, and
        // each ad view that was created is destroyed so it releases its resources.
        if (call_anime != null) call_anime.cancel();
        if (maxBannerAdView != null) maxBannerAdView.destroy();
        if (nativeMaxAdView != null) nativeMaxAdView.destroy();
        if (maxInterstitialAd != null) maxInterstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * Loads the Tapdaq video only after the SDK reports it is initialised; until that load
     * completes, isVideoReady stays false and the buttons navigate directly.
     */
    public class TapdaqInitListener extends TMInitListener {

        public TapdaqInitListener() {
        }

        @Override
        public void didInitialise() {
            super.didInitialise();
            if (tapdaq_anime_i.isActive()) {
                Tapdaq.getInstance().loadVideo(activity, tapdaq_anime_i.getValue(), null);
            }

        }
    }

    /**
     * Holds the year so navigation can happen in didClose, after the user dismisses the video.
     */
    private class YearVideoListener extends TMAdListener {
        private final int year;

        YearVideoListener(int year) {
            this.year = year;
        }

        @Override
        public void didClose() {
            super.didClose();
            GoToYear(year);

        }

    }

    /**
     * Holds the status name and id until the video closes, then opens the status screen.
     */
    private class StatusVideoListener extends TMAdListener {
        private final String name;
        private final int status_id;

        StatusVideoListener(String name, int status_id) {
            this.name = name;
            this.status_id = status_id;
        }

        @Override
        public void didClose() {
            super.didClose();
            GoToStatus(name, status_id);

        }

    }

    /**
     * Opens the episodes for the captured slug once the Tapdaq video closes.
     */
    private class TapdaqInterListener extends TMAdListener {
        final String full_slug;

        public TapdaqInterListener(String full_slug) {
            this.full_slug = full_slug;
        }

        @Override
        public void didClose() {
            super.didClose();
            Episodes(full_slug);
        }

    }

    /**
     * When the banner loads, its view and container become visible; if the anime data is already
     * in, the content is revealed now rather than waiting for the timer. The other callbacks do
     * nothing.
     */
    public class BannerListener implements MaxAdViewAdListener {

        @Override
        public void onAdLoaded(MaxAd ad) {
            maxBannerAdView.setVisibility(View.VISIBLE);
            animeBannerRoot.setVisibility(View.VISIBLE);
            if (done) {
                anime_watch_now.setVisibility(View.VISIBLE);
                anime_loading.setVisibility(View.GONE);
                anime_root.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onAdExpanded(MaxAd ad) {

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {

        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdHidden(MaxAd ad) {

        }

        @Override
        public void onAdCollapsed(MaxAd ad) {

        }

    }

    /**
     * Same reveal behaviour as BannerListener, applied to the MREC view and its container.
     */
    public class NativeListener implements MaxAdViewAdListener {


        @Override
        public void onAdLoaded(MaxAd ad) {

            nativeMaxAdView.setVisibility(View.VISIBLE);
            animeNativeRoot.setVisibility(View.VISIBLE);
            if (done) {
                anime_watch_now.setVisibility(View.VISIBLE);
                anime_loading.setVisibility(View.GONE);
                anime_root.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {

        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdHidden(MaxAd ad) {

        }

        @Override
        public void onAdExpanded(MaxAd ad) {

        }

        @Override
        public void onAdCollapsed(MaxAd ad) {

        }

    }

    /**
     * Carries the slug from the watch-now tap so the episodes open after the interstitial ends.
     */
    public class MaxInterListener implements MaxAdListener {
        private final String full_slug;

        MaxInterListener(String full_slug) {
            this.full_slug = full_slug;
        }

        @Override
        public void onAdLoaded(MaxAd ad) {

            // Reveals the content early if the data is already in, matching the banner and MREC
            // listeners.
            if (done) {
                anime_watch_now.setVisibility(View.VISIBLE);
                anime_loading.setVisibility(View.GONE);
                anime_root.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        /**
         * Opening the episodes is tied to the interstitial being dismissed, or failing to show.
         */
        @Override
        public void onAdHidden(MaxAd ad) {
            Episodes(full_slug);
        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }

        /**
         * Load failures are ignored; isReady stays false, so the watch-now handler opens the
         * episodes directly.
         */
        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            onAdHidden(ad);
        }

    }

}
