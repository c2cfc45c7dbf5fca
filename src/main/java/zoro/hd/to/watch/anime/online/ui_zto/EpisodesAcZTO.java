/*
 * Shows the episode list for one title. onCreate reads the launch extras and stored settings,
 * starts whichever ad SDK the stored network names, then fills a RecyclerView in one of two ways:
 * a Retrofit call, or, when the "__local" setting is on, a background scrape of the title's web
 * page. Both loaders build an EpisodesCAdapterZto over data_items and reveal the list after a
 * stored delay, and a toolbar item re-sorts that list by episode number. The ad placement models
 * are set during SDK setup and then handed to the adapter, so ad setup runs before loading.
 * onDestroy cancels whichever loader and banner still exist.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.bumptech.glide.Glide;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.listeners.TMInitListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.adapters_zto.EpisodesCAdapterZto;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.EpisodesItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.EpisodesModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.ApiZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.LinksZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;
import zoro.hd.to.watch.anime.online.utils_zto.SerifFontManagerZTO;

public class EpisodesAcZTO extends AppCompatActivity {

    private Call<EpisodesModelZTO> call_episodes;
    private Menu menu_episodes;
    private RecyclerView episodes_rv;
    private ProgressBar episodes_loading;
    private String homelink;
    private String title;
    private String poster;
    private EpisodesCAdapterZto episodes_adapter;
    /**
     * List the adapter is built over and that sorting rearranges in place. The API path replaces
     * it with a new list, while the scrape path appends to this initial empty one.
     */
    private List<EpisodesItemZTO> data_items = new ArrayList<>();
    private int anime_id;
    private String full_slug;
    private GetEpisodes getEpisodes;
    private SharedPreferences settings;
    /**
     * Ad placement models. Each stays null unless its network's init method ran, and the two
     * interstitial ones are passed to the adapter either way.
     */
    private AdItemZTO applovin_episodes_i, tapdaq_episodes_i, applovin_episodes_b;
    private MaxAdView maxAdView;
    /**
     * Copied from the "__local" setting; true picks the page scrape over the API call.
     */
    private boolean __local;

    /**
     * True means the next sort puts the largest number first. It starts true, so the first tap of
     * the order item flips it and sorts ascending.
     */
    private boolean is_sort = true;

    private Activity activity;
    private String network;
    private FrameLayout episodeBannerRoot;
    private LinearLayout episodes_root;

    public EpisodesAcZTO() {
        call_episodes = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SerifFontManagerZTO.override(this);
        setContentView(R.layout.episodes_ac_zto);
        // Must run first: it sets activity, settings, network and __local, which every step below
        // reads.
        InitEpisodes();
        // The network setting defaults to "fg", which matches neither branch, so no ad SDK starts
        // and both interstitial models stay null.
        if (network.contains("tapdaq")) {
            InitTapdaq();
        } else if (network.contains("applovin")) {
            InitApplovinMax();
        }
        if (__local) {
            getEpisodes = new GetEpisodes();
            getEpisodes.execute();
        } else {
            getAnimeEpisodes();
        }
    }

    private void InitApplovinMax() {
        applovin_episodes_i = HandlerZTO.getAdModel(activity, "applovin_episodes_i");
        applovin_episodes_b = HandlerZTO.getAdModel(activity, "applovin_episodes_b");

        // The SDK is set up only if at least one placement is active. The mediation provider and
        // privacy flags are set before initializeSdk is called.
        if (applovin_episodes_i.isActive() || applovin_episodes_b.isActive()) {
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinPrivacySettings.setHasUserConsent(true, activity);
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
            AppLovinPrivacySettings.setDoNotSell(false, activity);
            // The banner is built inside the init callback, so it is created only after the SDK
            // reports back. It spans the full width at the banner_height dimension.
            AppLovinSdk.initializeSdk(activity, configuration -> {
                if (applovin_episodes_b.isActive()) {
                    maxAdView = new MaxAdView(applovin_episodes_b.getValue(), activity);
                    maxAdView.setListener(new BannerListener());
                    int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
                    maxAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
                    episodeBannerRoot.addView(maxAdView);
                    maxAdView.loadAd();
                }
            });
        }
    }

    private void InitEpisodes() {
        activity = EpisodesAcZTO.this;
        // getExtras() is dereferenced directly, so launching without extras throws; the screen
        // expects title, anime_id, full_slug and poster.
        title = getIntent().getExtras().getString("title");
        anime_id = getIntent().getExtras().getInt("anime_id");
        full_slug = getIntent().getExtras().getString("full_slug");
        Toolbar eps_toolbar = findViewById(R.id.episodes_toolbar);
        episodes_loading = findViewById(R.id.episodes_loading);
        episodes_rv = findViewById(R.id.episodes_rv);
        episodeBannerRoot = findViewById(R.id.episodeBannerRoot);
        episodes_root = findViewById(R.id.episodes_root);
        LinearLayoutManager eps_layout_manager = new LinearLayoutManager(getApplicationContext());
        ImageView blured_poster_img = findViewById(R.id.blured_poster);
        poster = getIntent().getExtras().getString("poster");
        // The poster is downscaled to 99 by 301 pixels and then blurred to serve as the backdrop.
        Glide.with(getApplicationContext()).load(poster).override(99, 301).transform(new BlurTransformation(32)).into(blured_poster_img);
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        // homelink is read only by the scraper, as the base of the page URL.
        homelink = settings.getString("homelink", "https://www.google.com/");
        __local = settings.getBoolean("__local", false);
        setSupportActionBar(eps_toolbar);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle(title);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.close_ic_zto);
        episodes_rv.setLayoutManager(eps_layout_manager);
        // The list has no adapter until a loader succeeds.
        episodes_rv.setAdapter(null);
        network = settings.getString("network", "fg");
    }

    private void InitTapdaq() {
        tapdaq_episodes_i = HandlerZTO.getAdModel(activity, "tapdaq_episodes_i");
        if (tapdaq_episodes_i.isActive()) {
            SharedPreferences preferences = activity.getSharedPreferences("settings", MODE_PRIVATE);
            // The credentials come from the same settings file and fall back to the literal key
            // names when absent.
            String app_id = preferences.getString("app_id", "app_id");
            String client_key = preferences.getString("client_key", "client_key");
            TapdaqConfig config = Tapdaq.getInstance().config();
            config.setConsentStatus(STATUS.TRUE);
            config.setAgeRestrictedUserStatus(STATUS.FALSE);
            Tapdaq.getInstance().initialize(activity, app_id, client_key, config, new TapdaqInitListener());
        }
    }

    private void getAnimeEpisodes() {
        // The request is keyed by full_slug; the other two arguments are fixed.
        call_episodes = ApiZTO.getRetrofit().create(LinksZTO.class).getEpisodes(full_slug, "zoro.hd.to.watch.anime.online", "v1");
        call_episodes.enqueue(
                new Callback<EpisodesModelZTO>() {
                    @Override
                    public void onResponse(Call<EpisodesModelZTO> call, final Response<EpisodesModelZTO> response) {
                        EpisodesModelZTO episodes_model = response.body();
                        // Retrofit gives a null body for an unsuccessful HTTP response. That case
                        // and a body status other than 200 both take the else branch, which hides
                        // only the spinner and leaves the list hidden.
                        if (episodes_model != null && episodes_model.getStatus() == 200) {
                            // This fresh list goes to the adapter, so later sorts act on it and
                            // not on the initial field value.
                            data_items = new ArrayList<>();
                            data_items.addAll(episodes_model.getData());
                            episodes_adapter = new EpisodesCAdapterZto(activity, data_items, title, anime_id, poster, tapdaq_episodes_i, applovin_episodes_i, network);
                            episodes_rv.setAdapter(episodes_adapter);
                            // postDelayed takes milliseconds. The "timer" setting defaults to 0,
                            // which reveals the list on the next pass of the main loop.
                            int timer = settings.getInt("timer", 0);
                            new Handler().postDelayed(() -> {
                                episodes_root.setVisibility(View.VISIBLE);
                                episodes_loading.setVisibility(View.INVISIBLE);
                            }, timer);
                        } else {
                            episodes_loading.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<EpisodesModelZTO> call, Throwable t) {
                        // Network errors end here, and so does a call cancelled in onDestroy.
                        episodes_loading.setVisibility(View.INVISIBLE);
                    }
                }
        );
    }

    /**
     * Sorts by num parsed as a float, so "2" comes before "10" rather than after as in string
     * order. With is_asc true the comparator is reversed: nums 1, 10, 2 become 10, 2, 1, and with
     * false they become 1, 2, 10.
     */
    private void sortEpisodes(boolean is_asc) {
        Collections.sort(data_items, (p1, p2) -> {
            if (!is_asc) {
                // Float.valueOf throws NumberFormatException for a num that is not numeric, and
                // that exception escapes the menu handler.
                return (Float.valueOf(p1.getNum())).compareTo(Float.valueOf(p2.getNum()));
            } else {
                return (Float.valueOf(p2.getNum())).compareTo(Float.valueOf(p1.getNum()));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu._episodes_zto, menu);
        // Stored so the order item's icon can be swapped; the handler below treats item 0 of this
        // menu as that item.
        menu_episodes = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.order:
                // Trace: is_sort starts true, so the first tap sets the sortdown icon, flips it to
                // false and sorts ascending. The next tap flips it back to true.
                if (is_sort) {
                    menu_episodes.getItem(0).setIcon(R.drawable.sortdown_ic_zto);
                    is_sort = !is_sort;
                } else {
                    menu_episodes.getItem(0).setIcon(R.drawable.sortup_icon_zto);
                    // descending
                    is_sort = !is_sort;
                }
                sortEpisodes(is_sort);
                // Before a loader succeeds, the tap only sorts the current data_items and skips
                // the refresh.
                if (episodes_adapter != null) {
                    episodes_adapter.notifyDataSetChanged();
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onDestroy() {
        if (call_episodes != null) {
            call_episodes.cancel();
        }
        if (getEpisodes != null) {
            // cancel(true) means AsyncTask skips onPostExecute, so a finished scrape does not
            // touch this activity's views.
            getEpisodes.cancel(true);
        }
        if (maxAdView != null) {
            // Releases the banner created in the SDK init callback.
            maxAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Scrape path: the network and parsing run in doInBackground, and the list is installed on the
     * main thread in onPostExecute.
     */
    private class GetEpisodes extends AsyncTask<Void, Void, List<EpisodesItemZTO>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<EpisodesItemZTO> doInBackground(Void... params) {
            List<EpisodesItemZTO> all_eps = new ArrayList<>();
            try {
                // Fetches the title page and takes the fourth script in the body; eq is
                // zero-based.
                String episodes_html = Jsoup.connect(homelink + "/anime/" + full_slug).get().select("body script").eq(3).html();
                // 11 is the length of "episodes": with its quotes. From a script holding
                // ..."episodes":[{...}],"types"..., this step keeps [{...}],"types"... and the
                // next step cuts that down to [{...}].
                episodes_html = episodes_html.substring(episodes_html.lastIndexOf("\"episodes\":") + 11);
                // If ,"types" is absent, indexOf returns -1 and substring throws
                // StringIndexOutOfBoundsException, which the catch below handles.
                episodes_html = episodes_html.substring(0, episodes_html.indexOf(",\"types\""));
                JSONArray episodes_arr = new JSONArray(episodes_html);
                for (int i = 0; i < episodes_arr.length(); i++) {
                    JSONObject episode_item_obj = episodes_arr.getJSONObject(i);
                    // getString throws JSONException if num or slug is missing, which drops the
                    // whole list, not just that entry.
                    String num = episode_item_obj.getString("num");
                    // For a slug "/anime/x/y", this gives slug_path "x/y", ep_slug "y" and
                    // anime_slug "x". slug_path needs at least one "/".
                    String slug_path = episode_item_obj.getString("slug").replace("/anime/", "").trim();
                    String ep_slug = slug_path.substring(slug_path.lastIndexOf("/") + 1);
                    String anime_slug = slug_path.substring(0, slug_path.indexOf("/"));
                    all_eps.add(new EpisodesItemZTO(num, ep_slug, anime_slug));
                }
            } catch (IOException | JSONException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                // A failed scrape is handled as a failed API call is: no list is shown.
                return null;
            }
            return all_eps;
        }

        @Override
        protected void onPostExecute(List<EpisodesItemZTO> episodesItems) {
            super.onPostExecute(episodesItems);
            if (episodesItems == null) {
                episodes_loading.setVisibility(View.INVISIBLE);
                return;
            }
            // In local mode no other loader runs, so this appends to the empty list the field
            // started with.
            data_items.addAll(episodesItems);
            episodes_adapter = new EpisodesCAdapterZto(activity, data_items, title, anime_id, poster, tapdaq_episodes_i, applovin_episodes_i, network);
            episodes_rv.setAdapter(episodes_adapter);
            int timer = settings.getInt("timer", 0);
            // Unlike the API path, the spinner is set to GONE here, not INVISIBLE, after the same
            // stored delay.
            new Handler().postDelayed(() -> {
                episodes_loading.setVisibility(View.GONE);
                episodes_root.setVisibility(View.VISIBLE);
            }, timer);
        }
    }

    /**
     * Banner callbacks; only a successful load changes any views.
     */
    public class BannerListener implements MaxAdViewAdListener {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // A loaded banner also reveals the episode area and removes the spinner, so the area
            // can appear before the timer fires, or even before any episodes have arrived.
            episodeBannerRoot.setVisibility(View.VISIBLE);
            maxAdView.setVisibility(View.VISIBLE);
            episodes_root.setVisibility(View.VISIBLE);
            episodes_loading.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
        }

        @Override
        public void onAdHidden(MaxAd ad) {
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        }
    }

    public class TapdaqInitListener extends TMInitListener {
        @Override
        public void didInitialise() {
            super.didInitialise();
            // Once initialisation completes, a video is preloaded for the interstitial placement
            // so it is ready before the adapter needs it.
            if (tapdaq_episodes_i.isActive()) {
                Tapdaq.getInstance().loadVideo(activity, tapdaq_episodes_i.getValue(), null);
            }
        }
    }
}
