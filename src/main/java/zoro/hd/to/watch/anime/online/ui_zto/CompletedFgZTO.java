/*
 * Shows a paged, three-column grid of completed anime fetched through a Retrofit endpoint, with
 * pull-to-refresh and load-more at the list's end, and starts one of two ad SDKs chosen by the
 * stored "network" setting. onCreateView reads the views and settings first, since the ad setup
 * and every request depend on them, then sends the first request and registers the scroll and
 * refresh listeners. All responses share data_items and page: a first-page response replaces the
 * list and builds a fresh adapter, and later responses append to it. The spinner gives way to the
 * content after a configurable delay, and banner callbacks also reveal it once the done flag is
 * set.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinMediationProvider;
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
import retrofit2.Retrofit;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.adapters_zto.AnimesCAdapterZto;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AnimesItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AnimesModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.ApiZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.LinksZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;

public class CompletedFgZTO extends Fragment {

    /**
     * Host activity, captured once during setup and used for preferences, both ad SDKs and the
     * adapter.
     */
    private Activity activity;
    private SharedPreferences settings;

    private SwipeRefreshLayout animes_refresh;
    private ProgressBar animes_loading;
    private LinearLayout animes_root;

    private RecyclerView animes_rv;
    /**
     * The one list handed to the adapter; it is refilled on a first-page response and appended to
     * afterwards, so the adapter sees each change in place.
     */
    private final List<AnimesItemZTO> data_items = new ArrayList<>();
    private AnimesCAdapterZto animesCAdapterZto;
    /**
     * Next page to request; 1 means the next response replaces the list. After the first response
     * it becomes 2 (1 + 1); after later ones it follows the server, so a reported page 2 makes it
     * 3.
     */
    private int page = 1;
    /**
     * Latest request, kept so onDestroy can cancel it; each new request overwrites it.
     */
    private Call<AnimesModelZTO> call_completed_animes = null;

    private FrameLayout bannerAnimesRoot;
    private MaxAdView maxAdView;
    private AdItemZTO tapdaq_completed_i;
    /**
     * These ad items stay null unless the matching SDK setup runs, and both interstitial items are
     * passed to the adapter either way.
     */
    private AdItemZTO applovin_completed_i;
    private AdItemZTO applovin_completed_b;
    private String network;

    /**
     * Set after every response and never reset, so banner callbacks reveal the list only once data
     * has arrived.
     */
    private boolean done = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.animes_fg_zto, container, false);

        InitCompletedAnimesVariables(root);

        // "tapdaq" is checked first, so a value naming both networks starts only Tapdaq; a value
        // naming neither, such as the default "fg", starts no SDK.
        if (network.contains("tapdaq")) {
            InitTapdaq();
        } else if (network.contains("applovin")) {
            InitApplovinMax();
        }

        // These calls rely on the views and network value read during setup, so their order after
        // it matters.
        getCompletedAnimes();
        LoadMoreCompletedAnimes();
        RefreshCompletedAnimes();

        return root;
    }

    private void InitCompletedAnimesVariables(View root) {
        // Each new view starts from the first page, so the first response builds its adapter.
        page = 1;
        activity = getActivity();

        animes_refresh = root.findViewById(R.id.animes_refresh);
        animes_loading = root.findViewById(R.id.animes_loading);
        animes_root = root.findViewById(R.id.animes_root);

        animes_rv = root.findViewById(R.id.animes_rv);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        animes_rv.setLayoutManager(layoutManager);
        // No adapter exists until the first-page response creates one.
        animes_rv.setAdapter(null);
        animes_rv.setHasFixedSize(true);
        animes_rv.setItemViewCacheSize(20);
        animes_rv.setDrawingCacheEnabled(true);
        animes_rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        bannerAnimesRoot = root.findViewById(R.id.bannerAnimesRoot);

        settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        network = settings.getString("network", "fg");
    }

    private void InitTapdaq() {
        tapdaq_completed_i = HandlerZTO.getAdModel(activity, "tapdaq_completed_i");
        // The SDK is started only when the stored interstitial item is active; credentials come
        // from the same preferences.
        if (tapdaq_completed_i.isActive()) {
            SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
            String app_id = settings.getString("app_id", "app_id");
            String client_key = settings.getString("client_key", "client_key");
            TapdaqConfig config = Tapdaq.getInstance().config();
            config.setConsentStatus(STATUS.TRUE);
            config.setAgeRestrictedUserStatus(STATUS.FALSE);
            Tapdaq.getInstance().initialize(activity, app_id, client_key, config, new TapdaqInitListener());
        }
    }

    private void InitApplovinMax() {
        applovin_completed_i = HandlerZTO.getAdModel(activity, "applovin_completed_i");
        applovin_completed_b = HandlerZTO.getAdModel(activity, "applovin_completed_b");
        // The SDK starts if either unit is active, but a banner is built only when the banner unit
        // itself is active.
        if (applovin_completed_i.isActive() || applovin_completed_b.isActive()) {
            AppLovinSdk.getInstance(activity).setMediationProvider(AppLovinMediationProvider.MAX);
            AppLovinPrivacySettings.setHasUserConsent(true, activity);
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
            AppLovinPrivacySettings.setDoNotSell(false, activity);
            AppLovinSdk.initializeSdk(activity, appLovinSdkConfiguration -> {
                // The fragment may have gone before the SDK finished starting.
                if (applovin_completed_b.isActive() && isAdded()) {
                    // The banner's unit id is the item's value; its container becomes visible in
                    // BannerListener.onAdLoaded.
                    maxAdView = new MaxAdView(applovin_completed_b.getValue(), activity);
                    maxAdView.setListener(new BannerListener());
                    int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);
                    maxAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx));
                    bannerAnimesRoot.addView(maxAdView);
                    maxAdView.loadAd();
                }
            });
        }
    }

    private void getCompletedAnimes() {
        Retrofit retrofit = ApiZTO.getRetrofit();
        LinksZTO linksAPI = retrofit.create(LinksZTO.class);
        // The request uses the current page; page changes only inside onResponse.
        call_completed_animes = linksAPI.getCompleted(page, "zoro.hd.to.watch.anime.online", "v1");
        call_completed_animes.enqueue(new Callback<AnimesModelZTO>() {
            @Override
            public void onResponse(@NonNull Call<AnimesModelZTO> call, @NonNull Response<AnimesModelZTO> response) {
                AnimesModelZTO res = response.body();
                // A null body or non-200 status leaves the list and page untouched but still sets
                // done and schedules the reveal.
                if (res != null && res.getStatus() == 200) {
                    if (page == 1) {
                        data_items.clear();
                        data_items.addAll(res.getData());
                        animesCAdapterZto = new AnimesCAdapterZto(activity, data_items, tapdaq_completed_i, applovin_completed_i, network);
                        animes_rv.setAdapter(animesCAdapterZto);
                        page += page;
                    } else {
                        final int last_position = data_items.size();
                        data_items.addAll(res.getData());
                        // Notified at once, so no layout pass sees the new rows unannounced.
                        animesCAdapterZto.notifyItemRangeInserted(last_position, data_items.size() - last_position);
                        page = res.getPage() + 1;
                    }
                }
                done = true;
                Handler handler = new Handler();
                // The delay is the "timer" preference in milliseconds, default 0; Retrofit on
                // Android delivers this callback on the main thread, so the Handler posts there.
                handler.postDelayed(CompletedFgZTO.this::ShowUI, settings.getInt("timer", 0));
            }

            @Override
            public void onFailure(@NonNull Call<AnimesModelZTO> call, @NonNull Throwable t) {
                // On failure the spinners stop, but done is not set and the content is not made
                // visible.
                animes_loading.setVisibility(View.INVISIBLE);
                animes_refresh.setRefreshing(false);
            }
        });

    }

    /**
     * Can run several times, from the timer and from banner callbacks; repeating it has no further
     * effect.
     */
    private void ShowUI() {
        animes_loading.setVisibility(View.INVISIBLE);
        animes_refresh.setRefreshing(false);
        animes_root.setVisibility(View.VISIBLE);
    }

    private void LoadMoreCompletedAnimes() {
        animes_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // More items are requested only when the list cannot scroll further down,
                // scrolling has come to rest and no page is loading (the spinner shows while one
                // is).
                if (!rv.canScrollVertically(1)) {
                    // The refresh spinner doubles as the in-flight flag, so setting it before the
                    // request blocks a second load while one is pending.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !animes_refresh.isRefreshing()) {
                        animes_refresh.setRefreshing(true);
                        getCompletedAnimes();
                    }
                }
            }
        });
    }

    private void RefreshCompletedAnimes() {
        animes_refresh.setOnRefreshListener(() -> {
            // Resetting to page 1 makes the response clear the list and install a new adapter.
            page = 1;
            getCompletedAnimes();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recent request can be cancelled here.
        if (call_completed_animes != null)
            call_completed_animes.cancel();
        if (maxAdView != null)
            maxAdView.destroy();
    }

    /**
     * Tapdaq
     */
    public class TapdaqInitListener extends TMInitListener {
        /**
         * Once Tapdaq is ready, a video is loaded for the item's placement value with no listener
         * attached.
         */
        public void didInitialise() {
            super.didInitialise();
            if (tapdaq_completed_i.isActive()) {
                Tapdaq.getInstance().loadVideo(activity, tapdaq_completed_i.getValue(), null);
            }
        }
    }

    /**
     * Max AppLovin
     */
    public class BannerListener implements MaxAdViewAdListener {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // Both the container and the banner are hidden until an ad actually loads.
            bannerAnimesRoot.setVisibility(View.VISIBLE);
            maxAdView.setVisibility(View.VISIBLE);
            if (done)
                ShowUI();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // A failed banner still reveals the list if the data request has already finished.
            if (done)
                ShowUI();
        }

        /**
         * The remaining banner callbacks take no action.
         */
        @Override
        public void onAdExpanded(MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        }

        @Override
        public void onAdHidden(MaxAd ad) {
        }
    }

}
