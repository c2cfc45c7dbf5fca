/*
 * Shows the servers for one episode. It reads the title, number, poster, anime id and two slugs
 * from the launching intent, records the episode as explored in a local database, and fetches the
 * server list for those slugs. Init must run before everything else because it reads the extras
 * and the "network" preference that chooses between Tapdaq and AppLovin setup. The response builds
 * a ServersCAdapterZto from the server data, a label made of the app name, title and number, and
 * the ad entries. The list is then revealed after a configurable delay, and onDestroy cancels the
 * request and releases the MREC ad view.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.bumptech.glide.Glide;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.listeners.TMInitListener;

import java.util.Objects;

import jp.wasabeef.glide.transformations.BlurTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.adapters_zto.ServersCAdapterZto;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.EpisodeModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.ApiZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.LinksZTO;
import zoro.hd.to.watch.anime.online.utils_zto.EpisodeDBMZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;
import zoro.hd.to.watch.anime.online.utils_zto.SerifFontManagerZTO;

public class EpisodeAcZTO extends AppCompatActivity {

    /**
     * Both are replaced by intent extras in Init. number must hold numeric text such as "7" or
     * "7.5", because onCreate parses it with Float.valueOf.
     */
    private String title = "", number = "";
    private ProgressBar episode_load;
    private RecyclerView episode_rv;
    private Activity activity;
    private ServersCAdapterZto adapter;
    /**
     * These ad entries stay null unless their network's setup ran; the two list entries are passed
     * to the adapter whatever their value.
     */
    private AdItemZTO tapdaq_episode_i;
    private AdItemZTO applovin_episode_i;
    private AdItemZTO applovin_episode_n;
    private MaxAdView nativeMaxAdView;
    private FrameLayout episodeNativeRoot;
    private String network;
    private SharedPreferences settings;
    /**
     * Built during construction with this activity as its context; it records which episode
     * numbers of an anime have been opened.
     */
    private final EpisodeDBMZTO db = new EpisodeDBMZTO(this);
    /**
     * Null until getServers runs, which is why onDestroy checks it before cancelling.
     */
    private Call<EpisodeModelZTO> call_episode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SerifFontManagerZTO.override(this);
        setContentView(R.layout.episode_ac_zto);
        // Fills network and settings, which the ad setup and the request depend on.
        Init();
        if (network.contains("tapdaq")) {
            InitTapdaq();
        } else if (network.contains("applovin")) {
            InitApplovinMax();
        }
        // getExtras() must return a bundle here. getInt gives 0 when "anime_id" is absent.
        int anime_id = getIntent().getExtras().getInt("anime_id");
        String ep_full_slug = getIntent().getExtras().getString("ep_full_slug");
        String anime_full_slug = getIntent().getExtras().getString("anime_full_slug");

        // Inserts the episode only if it is not yet recorded. For example, "12" is stored as 12.0,
        // while non-numeric text makes Float.valueOf throw NumberFormatException.
        if (!db.isExplored(anime_id, Float.valueOf(number))) {
            db.insertExplored(anime_id, Float.valueOf(number));
        }
        getServers(ep_full_slug, anime_full_slug);
    }

    private void Init() {

        episode_load = findViewById(R.id.episode_load);

        title = getIntent().getExtras().getString("title");
        number = getIntent().getExtras().getString("number");

        episode_rv = findViewById(R.id.episode_rv);
        Toolbar toolbar = findViewById(R.id.episode_toolbar);
        activity = this;

        ImageView blured_poster = findViewById(R.id.blured_poster);
        // Loads the poster at a small override size and blurs it for the background. The load uses
        // the application context rather than the activity.
        Glide.with(getApplicationContext()).load(getIntent().getExtras().getString("poster")).override(99, 301).transform(new BlurTransformation(32)).into(blured_poster);

        setSupportActionBar(toolbar);
        // Example: title "Title X" and number "12" give the toolbar text "Title X Episode 12".
        Objects.requireNonNull(getSupportActionBar()).setTitle(title + " Episode " + number);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The home button shows a close icon, and onOptionsItemSelected finishes the activity when
        // it is pressed.
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.close_ic_zto);

        episode_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        episode_rv.setAdapter(null);

        episodeNativeRoot = findViewById(R.id.episodeNativeRoot);

        settings = activity.getSharedPreferences("settings", MODE_PRIVATE);
        // The default "fg" contains neither "tapdaq" nor "applovin", so no ad SDK starts.
        network = settings.getString("network", "fg");
    }

    private void InitTapdaq() {

        // Only an active entry reads the credentials and starts Tapdaq.
        tapdaq_episode_i = HandlerZTO.getAdModel(activity, "tapdaq_episode_i");

        if (tapdaq_episode_i.isActive()) {
            SharedPreferences settings = activity.getSharedPreferences("settings", MODE_PRIVATE);
            // Missing credentials fall back to the key names themselves.
            String app_id = settings.getString("app_id", "app_id");
            String client_key = settings.getString("client_key", "client_key");
            final TapdaqConfig config = Tapdaq.getInstance().config();
            config.setConsentStatus(STATUS.TRUE);
            config.setAgeRestrictedUserStatus(STATUS.FALSE);
            // Asynchronous; TapdaqInitListener loads the video once initialisation succeeds.
            Tapdaq.getInstance().initialize(activity, app_id, client_key, config, new TapdaqInitListener());
        }
    }

    private void InitApplovinMax() {
        applovin_episode_i = HandlerZTO.getAdModel(activity, "applovin_episode_i");
        applovin_episode_n = HandlerZTO.getAdModel(activity, "applovin_episode_n");
        // The SDK starts when either entry is active, but only an active applovin_episode_n builds
        // an ad view here.
        if (applovin_episode_i.isActive() || applovin_episode_n.isActive()) {
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinPrivacySettings.setHasUserConsent(true, activity);
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
            AppLovinPrivacySettings.setDoNotSell(false, activity);
            AppLovinSdk.initializeSdk(activity, configuration -> {
                if (applovin_episode_n.isActive()) {
                    // A fixed 300 by 250 dp view, converted to pixels for this screen, is placed
                    // in episodeNativeRoot. NativeListener shows it once it loads.
                    nativeMaxAdView = new MaxAdView(applovin_episode_n.getValue(), MaxAdFormat.MREC, activity);
                    nativeMaxAdView.setListener(new EpisodeAcZTO.NativeListener());
                    int width = AppLovinSdkUtils.dpToPx(activity, 300);
                    int height = AppLovinSdkUtils.dpToPx(activity, 250);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    nativeMaxAdView.setLayoutParams(params);
                    episodeNativeRoot.addView(nativeMaxAdView);
                    nativeMaxAdView.loadAd();
                }
            });
        }
    }

    public class TapdaqInitListener extends TMInitListener {
        @Override
        public void didInitialise() {
            super.didInitialise();
            // Runs on successful initialisation; the video is only loaded, with no listener.
            if (tapdaq_episode_i.isActive()) {
                Tapdaq.getInstance().loadVideo(activity, tapdaq_episode_i.getValue(), null);
            }
        }
    }

    /**
     * Only a successful load is handled, by showing the ad view and its container. A failed load
     * leaves both as the layout set them.
     */
    public class NativeListener implements MaxAdViewAdListener {
        @Override
        public void onAdLoaded(MaxAd ad) {
            nativeMaxAdView.setVisibility(View.VISIBLE);
            episodeNativeRoot.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {

        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }

        @Override
        public void onAdCollapsed(MaxAd ad) {

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdExpanded(MaxAd ad) {

        }

        @Override
        public void onAdHidden(MaxAd ad) {

        }
    }

    private void getServers(String ep_full_slug, String anime_full_slug) {
        // Asks for the servers of the episode slug within the anime slug. The field keeps the call
        // so onDestroy can cancel it.
        call_episode = ApiZTO.getRetrofit().create(LinksZTO.class).getEpisode(ep_full_slug, anime_full_slug, "zoro.hd.to.watch.anime.online", "v1");
        call_episode.enqueue(new Callback<EpisodeModelZTO>() {
            @Override
            public void onResponse(@NonNull Call<EpisodeModelZTO> call, @NonNull Response<EpisodeModelZTO> response) {

                EpisodeModelZTO episode_model = response.body();
                // A null body or any status other than 200 only removes the spinner; the list is
                // left without an adapter and is not made visible.
                if (episode_model != null && episode_model.getStatus() == 200) {
                    adapter = new ServersCAdapterZto(
                            activity,
                            episode_model.getData(),
                            "[" + getString(R.string.app_name) + "] " + title + " Episode " + number,
                            tapdaq_episode_i,
                            applovin_episode_i,
                            network
                    );
                    episode_rv.setAdapter(adapter);

                    // Delay in milliseconds from the "timer" preference, 0 when unset, before the
                    // spinner is swapped for the list.
                    int timeout = settings.getInt("timer", 0);
                    new Handler().postDelayed(() -> {
                        episode_rv.setVisibility(View.VISIBLE);
                        episode_load.setVisibility(View.GONE);
                    }, timeout);
                } else {
                    episode_load.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<EpisodeModelZTO> call, @NonNull Throwable t) {
                // Only a transport failure shows the toast; a call cancelled by onDestroy does not.
                if (call.isCanceled()) return;
                Toast.makeText(getApplicationContext(), "Try Again Please!!", Toast.LENGTH_LONG).show();
                episode_load.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Any other item goes straight to super; the home item is passed on too, after finish()
        // has been called.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (call_episode != null) {
            // Cancels the pending request and destroys the ad view before super.onDestroy tears
            // the activity down.
            call_episode.cancel();
        }
        if (nativeMaxAdView != null) {
            nativeMaxAdView.destroy();
        }
        super.onDestroy();
    }
}
