/*
 * Runs an anime title search screen. The typed keyword goes either to a remote search API through
 * Retrofit or, when the "__local" preference is set, to a background task that scrapes the
 * configured home page. Both paths fill a three-column grid through the same adapter class. The
 * "network" preference decides whether Tapdaq or AppLovin MAX is set up, and the resulting
 * interstitial models are passed to every adapter built here. Fields carry shared state: keyword
 * and homelink feed the scraper, data_items and animesCAdapterZto hold the shown results, and
 * call_search, localSearch and maxAdView are released in onDestroy.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.listeners.TMInitListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.adapters_zto.AnimesCAdapterZto;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AnimesItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.SearchModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.ApiZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.LinksZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;
import zoro.hd.to.watch.anime.online.utils_zto.SerifFontManagerZTO;

/**
 * InitVariables must run before the editor listener is set, because the listener reads settings
 * and search_input.
 */
public class SearchAcZTO extends AppCompatActivity {
    private Activity activity;
    /**
     * keyword is set on each search action and read by LocalSearch off the main thread; homelink
     * and network are read once from preferences in InitVariables.
     */
    private String keyword, homelink, network;
    private SharedPreferences settings;
    private RelativeLayout search_message;
    private ProgressBar search_bottom_loading;
    private EditText search_input;
    private AnimesCAdapterZto animesCAdapterZto;
    private LocalSearch localSearch;
    private FrameLayout searchBannerRoot;
    /**
     * Results shown in the grid. Remote search swaps in a new list and adapter, while local search
     * clears and refills whichever list is current.
     */
    private List<AnimesItemZTO> data_items = new ArrayList<>();
    private RecyclerView search_rv;
    /**
     * Pending remote search, kept so a newer search or onDestroy can cancel it.
     */
    private Call<SearchModelZTO> call_search = null;
    /**
     * Ad models from HandlerZTO. Only those of the selected network get set; the others stay null
     * and reach the adapter as null.
     */
    private AdItemZTO applovin_search_i, applovin_search_b, tapdaq_search_i;
    private MaxAdView maxAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SerifFontManagerZTO.override(this);
        setContentView(R.layout.search_ac_zto);
        InitVariables();
        // Only the keyboard's search action starts a search; returning false leaves other actions
        // to the default handling.
        search_input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard rather than hiding it outright, so the effect depends
                // on whether it is showing.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                // Stored in the field because LocalSearch reads keyword in doInBackground instead
                // of taking it as a parameter.
                keyword = search_input.getText().toString();
                // The "__local" preference, false when absent, chooses scraping over the API. A
                // new LocalSearch is made each time because an AsyncTask runs only once.
                if (settings.getBoolean("__local", false)) {
                    localSearch = new LocalSearch();
                    localSearch.execute();
                } else {
                    getSearch(search_input.getText().toString());
                }
                return true;
            }
            return false;
        });
    }

    private void InitVariables() {
        Toolbar toolbar = findViewById(R.id.search_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.close_ic_zto);
        activity = SearchAcZTO.this;
        search_rv = findViewById(R.id.search_rv);
        search_message = findViewById(R.id.search_message);
        searchBannerRoot = findViewById(R.id.searchBannerRoot);
        search_bottom_loading = findViewById(R.id.search_bottom_loading);
        search_input = findViewById(R.id.search_input);
        search_input.requestFocus();
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(SearchAcZTO.this.getApplicationContext(), 3);
        search_rv.setLayoutManager(gridLayoutManager);
        search_rv.setHasFixedSize(true);
        search_rv.setItemViewCacheSize(20);
        search_rv.setDrawingCacheEnabled(true);
        search_rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        // Base URL to which LocalSearch appends "/search?q=" and the encoded keyword.
        homelink = settings.getString("homelink", "https://www.google.com/");
        network = settings.getString("network", "fg");
        // Checked with contains, in this order, so a value naming both networks sets up Tapdaq
        // only, and a value naming neither sets up no ads.
        if (network.contains("tapdaq")) {
            InitTapdaq();
        } else if (network.contains("applovin")) {
            InitApplovinMax();
        }
        // Built with the still-empty list so the grid has an adapter before any search; the remote
        // path replaces it later.
        animesCAdapterZto = new AnimesCAdapterZto(activity, data_items, tapdaq_search_i, applovin_search_i, network);
        search_rv.setAdapter(animesCAdapterZto);
    }

    private void InitTapdaq() {
        tapdaq_search_i = HandlerZTO.getAdModel(activity, "tapdaq_search_i");
        // Tapdaq is initialised only when its interstitial model is active. Its app id and client
        // key come from the same settings preferences.
        if (tapdaq_search_i.isActive()) {
            SharedPreferences settings = activity.getSharedPreferences("settings", MODE_PRIVATE);
            String app_id = settings.getString("app_id", "app_id");
            String client_key = settings.getString("client_key", "client_key");
            TapdaqConfig config = Tapdaq.getInstance().config();
            config.setConsentStatus(STATUS.TRUE);
            config.setAgeRestrictedUserStatus(STATUS.FALSE);
            Tapdaq.getInstance().initialize(activity, app_id, client_key, config,
                            new TapdaqInitListener()
            );
        }
    }

    public class TapdaqInitListener extends TMInitListener {
        /**
         * Called by the SDK once initialisation completes, and only then is the interstitial video
         * for the model's placement loaded.
         */
        public void didInitialise() {
            super.didInitialise();
            if (tapdaq_search_i.isActive()) {
                Tapdaq.getInstance().loadVideo(activity, tapdaq_search_i.getValue(), null);
            }
        }
    }

    private void InitApplovinMax() {
        applovin_search_i = HandlerZTO.getAdModel(activity, "applovin_search_i");
        applovin_search_b = HandlerZTO.getAdModel(activity, "applovin_search_b");
        if (applovin_search_i.isActive() || applovin_search_b.isActive()) {
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinPrivacySettings.setHasUserConsent(true, activity);
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
            AppLovinPrivacySettings.setDoNotSell(false, activity);
            // The banner is created and loaded only inside this callback, once the SDK is ready,
            // and only if the banner model is active.
            AppLovinSdk.initializeSdk(activity, configuration -> {
                if (applovin_search_b.isActive()) {
                    maxAdView = new MaxAdView(applovin_search_b.getValue(), activity);
                    maxAdView.setListener(new BannerListener());
                    int width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Full width, with the height taken from the banner_height dimension.
                    int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);
                    maxAdView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));
                    searchBannerRoot.addView(maxAdView);
                    maxAdView.loadAd();
                }
            });
        }
    }

    /**
     * Only onAdLoaded acts: it makes the banner and its container visible, and the other callbacks
     * leave the views unchanged.
     */
    public class BannerListener implements MaxAdViewAdListener {

        @Override
        public void onAdLoaded(MaxAd ad) {
            //banner
            maxAdView.setVisibility(View.VISIBLE);
            searchBannerRoot.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdHidden(MaxAd ad) {

        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {

        }

        @Override
        public void onAdExpanded(MaxAd ad) {

        }

        @Override
        public void onAdCollapsed(MaxAd ad) {

        }
    }

    /**
     * Shows the grid and spinner, then queries the API asynchronously with the keyword and fixed
     * package and version strings.
     */
    private void getSearch(String keywoard) {
        search_rv.setVisibility(View.VISIBLE);
        search_message.setVisibility(View.INVISIBLE);
        search_bottom_loading.setVisibility(View.VISIBLE);

        // An earlier search still in flight is dropped, so its answer cannot replace this one's.
        if (call_search != null) call_search.cancel();
        call_search = ApiZTO.getRetrofit().create(LinksZTO.class).getSearch(keywoard, "zoro.hd.to.watch.anime.online", "v1");
        call_search.enqueue(new Callback<SearchModelZTO>() {

            @Override
            public void onResponse(Call<SearchModelZTO> call, Response<SearchModelZTO> response) {
                SearchModelZTO searchModel = response.body();
                // Only a body whose status field is 200 replaces the results. Any other answer
                // keeps the previous list and adapter but still hides the spinner.
                if (searchModel != null && searchModel.getStatus() == 200) {
                    // A fresh list and adapter are made instead of mutating the old ones, so
                    // data_items again refers to the list this adapter was given.
                    data_items = new ArrayList<>();
                    data_items.addAll(searchModel.getData());
                    animesCAdapterZto = new AnimesCAdapterZto(activity, data_items, tapdaq_search_i, applovin_search_i, network);
                    search_rv.setAdapter(animesCAdapterZto);
                }
                search_message.setVisibility(View.INVISIBLE);
                search_bottom_loading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<SearchModelZTO> call, Throwable t) {
                // A cancelled call fails here, and returning early keeps it from hiding the
                // spinner that the newer search has just shown.
                if (call.isCanceled()) return;
                search_bottom_loading.setVisibility(View.INVISIBLE);
                search_message.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button, shown as a close icon, ends the activity, and every item reports itself
        // handled.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases whatever may still be running: the Retrofit call, the scraping task
        // (interrupting it) and the banner view.
        super.onDestroy();
        if (call_search != null)
            call_search.cancel();
        if (localSearch != null)
            localSearch.cancel(true);
        if (maxAdView != null)
            maxAdView.destroy();
    }

    /**
     * doInBackground scrapes off the main thread, while onPreExecute and onPostExecute run on the
     * main thread and touch the views.
     */
    private class LocalSearch extends AsyncTask<Void, Void, List<AnimesItemZTO>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            search_message.setVisibility(View.GONE);
            search_bottom_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<AnimesItemZTO> doInBackground(Void... voids) {

            List<AnimesItemZTO> mList = new ArrayList<>();

            try {
                // The keyword is URL-encoded as UTF-8; for example "one piece" becomes
                // "one+piece".
                org.jsoup.nodes.Document document = Jsoup.connect(homelink + "/search?q=" + URLEncoder.encode(keyword, "UTF-8")).get();
                // the results are embedded as JSON in the fourth script of the page body
                String j_data = document.select("body script").eq(3).html();
                // The key text "animes": is nine characters long, so adding 9 points just past its
                // colon, at the start of the array. lastIndexOf uses the last occurrence in the
                // script.
                int st_index = j_data.lastIndexOf("\"animes\":") + 9;
                String animes_tail = j_data.substring(st_index);
                // The array is taken to end just before the ,"query" key, so animes_json holds
                // only the JSON array text handed to JSONArray below.
                int e_index = animes_tail.indexOf(",\"query\"");
                // If the marker is absent, indexOf gives -1 and substring throws
                // StringIndexOutOfBoundsException, which the catch below turns into a null result.
                String animes_json = animes_tail.substring(0, e_index);

                JSONArray array = new JSONArray(animes_json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // The full slug is the slug without its "/anime/" part, e.g. "/anime/one-piece"
                    // becomes "one-piece".
                    String full_slug = object.getString("slug").replace("/anime/", "");
                    String title = object.getString("name");
                    // The image URL is the image and poster fields joined in that order.
                    String image = object.getString("image") + object.getString("poster");
                    mList.add(new AnimesItemZTO(full_slug, title, image));
                }
            } catch (IOException | JSONException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                // A failed scrape leaves the previous results, as a failed remote search does.
                return null;
            }
            return mList;
        }

        @Override
        protected void onPostExecute(List<AnimesItemZTO> animesItems) {
            super.onPostExecute(animesItems);
            // null marks a failed scrape. An empty list instead clears the grid.
            if (animesItems == null) {
                search_bottom_loading.setVisibility(View.GONE);
                return;
            }
            // Refills the current list in place and notifies the current adapter, rather than
            // building a new adapter as the remote path does.
            data_items.clear();
            data_items.addAll(animesItems);
            animesCAdapterZto.notifyDataSetChanged();
            search_bottom_loading.setVisibility(View.GONE);

        }

    }


}
