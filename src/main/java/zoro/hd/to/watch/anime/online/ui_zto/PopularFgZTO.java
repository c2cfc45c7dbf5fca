/*
 * Shows a paged three-column grid of popular anime items fetched through Retrofit, with
 * pull-to-refresh, loading more at the bottom, and optional ads chosen by a "network" value from
 * SharedPreferences. onCreateView needs a fixed order: bind views and read settings, start the
 * chosen ad SDK, request the first page, then attach the scroll and refresh listeners. The fetch
 * callback and the banner listener share the done flag: ShowUI reveals the grid after each
 * response plus a configurable delay, and again when the banner loads or fails once data has
 * arrived. The page field carries the next page number between requests.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.adapters_zto.AnimesCAdapterZto;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AnimesItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AnimesModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.ApiZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.LinksZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;

public class PopularFgZTO extends Fragment {

    private Activity activity;
    private SwipeRefreshLayout animes_refresh;
    private FrameLayout bannerAnimesRoot;
    private LinearLayout animes_root;
    private ProgressBar animes_loading;
    private RecyclerView animes_rv;
    private SharedPreferences settings;
    /**
     * Ad network name from settings; the default "fg" contains neither "tapdaq" nor "applovin", so
     * with no stored value no ad SDK is started.
     */
    private String network;
    /**
     * Backing list shared with the adapter: it is cleared and refilled on page 1 and appended to
     * later, so the adapter must keep reading this same instance.
     */
    private final List<AnimesItemZTO> data_items = new ArrayList<>();
    private AnimesCAdapterZto adapter;
    private Call<AnimesModelZTO> call_popular;

    /**
     * Stays null unless the matching network branch ran, and is handed to the adapter either way.
     */
    private AdItemZTO tapdaq_popular_i;

    private AdItemZTO applovin_popular_i;
    private AdItemZTO applovin_popular_b;

    /**
     * Next page to request; a new view or a pull-to-refresh sets it back to 1.
     */
    private int page = 1;
    /**
     * Set after the first response of any kind, so banner callbacks only reveal the grid once data
     * has arrived.
     */
    private boolean done = false;

    private MaxAdView maxAdView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.animes_fg_zto, container, false);

        // Must run first, because the network check below and every later step use the settings
        // and views it sets up.
        InitMostWatchedAnimes(view);

        // Both checks are substring matches, so a value containing both names starts only Tapdaq.
        if(network.contains("tapdaq")){
            InitTapdaq();
        } else if(network.contains("applovin")){
            InitApplovinMax();
        }

        getMostWatchedAnimes();

        LoadMoreMostWatchedAnimes();
        RefreshMostWatchedAnimes();

        return view;
    }

    private void InitMostWatchedAnimes(View view){
        // Each new view starts from the first page, so the first response builds its adapter.
        page = 1;
        activity = getActivity();

        animes_refresh = view.findViewById(R.id.animes_refresh);
        animes_loading = view.findViewById(R.id.animes_loading);

        bannerAnimesRoot = view.findViewById(R.id.bannerAnimesRoot);
        animes_root = view.findViewById(R.id.animes_root);
        animes_rv = view.findViewById(R.id.animes_rv);
        // Three items per row.
        animes_rv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        animes_rv.setAdapter(null);
        animes_rv.setHasFixedSize(true);
        animes_rv.setItemViewCacheSize(20);

        animes_rv.setDrawingCacheEnabled(true);
        animes_rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The same preferences also give the "timer" delay used after each response.
        network = settings.getString("network","fg");
    }

    private void InitTapdaq(){
        tapdaq_popular_i = HandlerZTO.getAdModel(activity, "tapdaq_popular_i");

        // The SDK is initialised only when this ad item is active; missing keys fall back to the
        // literal default strings.
        if(tapdaq_popular_i.isActive()){
            SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
            String app_id = settings.getString("app_id","app_id");
            String client_key = settings.getString("client_key","client_key");

            TapdaqConfig config = Tapdaq.getInstance().config();
            config.setConsentStatus(STATUS.TRUE);
            config.setAgeRestrictedUserStatus(STATUS.FALSE);

            Tapdaq.getInstance().initialize(activity, app_id, client_key, config, new TapdaqInitListener());
        }
    }

    /**
     * Runs once Tapdaq has started and preloads a video for the unit id held in the ad item's
     * value.
     */
    public class TapdaqInitListener extends TMInitListener {
        @Override
        public void didInitialise() {
            super.didInitialise();

            if(tapdaq_popular_i.isActive()){
                Tapdaq.getInstance().loadVideo(activity, tapdaq_popular_i.getValue(),null);
            }
        }
    }

    private void InitApplovinMax(){
        applovin_popular_i = HandlerZTO.getAdModel(activity, "applovin_popular_i");
        applovin_popular_b = HandlerZTO.getAdModel(activity, "applovin_popular_b");

        // The SDK starts when either the interstitial or the banner is active, but the banner is
        // only built when the banner item itself is active.
        if (applovin_popular_i.isActive() || applovin_popular_b.isActive()) {
            AppLovinSdk.getInstance(activity).setMediationProvider("max");

            AppLovinPrivacySettings.setHasUserConsent(true, activity);
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
            AppLovinPrivacySettings.setDoNotSell(false, activity);

            AppLovinSdk.initializeSdk(activity, configuration -> {
                // The fragment may have gone before the SDK finished starting.
                if (applovin_popular_b.isActive() && isAdded()) {
                    maxAdView = new MaxAdView(applovin_popular_b.getValue(), activity);
                    maxAdView.setListener(new BannerListener());
                    int width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Banner height comes from a dimension resource, and its width fills the
                    // container.
                    int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);
                    maxAdView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));
                    bannerAnimesRoot.addView(maxAdView);
                    maxAdView.loadAd();
                }
            });
        }
    }

    public class BannerListener implements MaxAdViewAdListener {

        @Override
        public void onAdLoaded(MaxAd ad) {
            // The banner and its container are made visible only after a successful load.
            maxAdView.setVisibility(View.VISIBLE);
            bannerAnimesRoot.setVisibility(View.VISIBLE);
            // If the list is already in, ShowUI runs now instead of waiting for anything else.
            if (done) {
                ShowUI();
            }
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
            // A failed banner still reveals the grid once data is in, so a missing ad does not
            // hold the list back.
            if (done) {
                ShowUI();
            }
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

    private void getMostWatchedAnimes(){
        call_popular = ApiZTO.getRetrofit().create(LinksZTO.class)
                .getPopular(page, "zoro.hd.to.watch.anime.online", "v1");
        call_popular.enqueue(new Callback<AnimesModelZTO>() {
            @Override
            public void onResponse(Call<AnimesModelZTO> call, Response<AnimesModelZTO> response) {
                AnimesModelZTO model = response.body();

                // body is null on an unsuccessful HTTP response
                if(model != null && model.getStatus() == 200){
                    // Page 1 comes from the first load or a refresh, so the list is rebuilt and a
                    // fresh adapter is attached.
                    if(page == 1){
                        data_items.clear();

                        data_items.addAll(model.getData());

                        adapter = new AnimesCAdapterZto(activity, data_items,
                                tapdaq_popular_i,
                                applovin_popular_i,
                                network);
                        animes_rv.setAdapter(adapter);

                        // page is 1 here, so adding it to itself gives 2, the next page to
                        // request.
                        page += page;
                    } else {
                        // Later pages are only appended when the page number echoed by the server
                        // matches the one requested.
                        int get_page = model.getPage();

                        if(get_page == page){
                            // Example: 30 items held and page 2 returns 30 more, so the insert
                            // covers positions 30 to 59 and page becomes 3.
                            int position = data_items.size();

                            data_items.addAll(model.getData());

                            adapter.notifyItemRangeInserted(position, data_items.size() - position);

                            page = get_page + 1;
                        } else {
                            // On a mismatch nothing is added and the next request asks for the
                            // page number the server reported.
                            page = get_page;
                        }
                    }
                }

                // Reached for every response, including a null body or another status, so the
                // indicators stop even when nothing was added.
                done = true;
                // The delay is read in milliseconds from "timer" (default 0); even with 0 the call
                // is posted, so ShowUI runs after this callback returns.
                new Handler().postDelayed(()-> ShowUI(),settings.getInt("timer",0));
            }

            @Override
            public void onFailure(Call<AnimesModelZTO> call, Throwable t) {
                // done is not set and animes_root is left as it was, so a failed first load does
                // not reveal the grid.
                animes_loading.setVisibility(View.INVISIBLE);
                animes_refresh.setRefreshing(false);
            }
        });
    }

    /**
     * Can run several times (after the timer and from banner callbacks), and each call leaves the
     * same end state.
     */
    private void ShowUI(){
        animes_loading.setVisibility(View.INVISIBLE);
        animes_refresh.setRefreshing(false);
        animes_root.setVisibility(View.VISIBLE);
    }

    private void LoadMoreMostWatchedAnimes(){
        animes_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading starts only when the list cannot scroll further down, has come to rest
                // at the bottom and no page is loading (the spinner shows while one is).
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !animes_refresh.isRefreshing()) {
                    // Showing the refresh indicator first marks a load as running, which is what
                    // the isRefreshing check relies on to stop a second request.
                    animes_refresh.setRefreshing(true);
                    getMostWatchedAnimes();
                }
            }
        });
    }

    private void RefreshMostWatchedAnimes(){
        animes_refresh.setOnRefreshListener(() -> {
            // Going back to page 1 sends the response through the branch that clears the list and
            // builds a new adapter.
            page = 1;
            getMostWatchedAnimes();
        });
    }

    @Override
    public void onDestroy() {
        // Only the most recent request is cancelled, because each fetch replaces call_popular.
        if(call_popular!=null) call_popular.cancel();
        // The banner view is only created when the banner ad unit was active, hence the null
        // check.
        if(maxAdView!=null) maxAdView.destroy();
        super.onDestroy();
    }
}
