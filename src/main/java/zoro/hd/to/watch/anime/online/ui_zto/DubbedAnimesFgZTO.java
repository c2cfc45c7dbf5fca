/*
 * Shows a three-column grid of dubbed anime fetched page by page from the API. It can also set up
 * a Tapdaq video or an AppLovin banner, depending on the stored "network" preference. onCreateView
 * reads views and preferences first, then starts the ad SDK, requests page 1, and registers the
 * scroll and pull-to-refresh listeners. The field page is shared by all three request paths: a
 * page-1 response replaces the list and its adapter, while later pages are appended. The refresh
 * spinner doubles as the in-flight flag that stops scrolling from starting a second load, and done
 * lets the banner callbacks reveal the content once data has arrived.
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

public class DubbedAnimesFgZTO extends Fragment {
    private AnimesCAdapterZto adapter;
    private RecyclerView animes_rv;
    private SwipeRefreshLayout animes_refresh;
    private ProgressBar animes_loading;
    private LinearLayout animes_root;
    private Activity activity;
    /**
     * Next page to request. A new view or a pull-to-refresh resets it to 1, and only getDubbed's
     * response handler moves it.
     */
    private int page = 1;
    /**
     * Backing list handed to the adapter. It is changed in place, so appended pages reach the
     * adapter through the same instance.
     */
    private final List<AnimesItemZTO> data_items = new ArrayList<>();
    /**
     * These ad entries are read only by InitTapdaq or InitApplovinMax. Each stays null when its
     * network is not the selected one, and that null is what the adapter receives.
     */
    private AdItemZTO tapdaq_dubbed_i;
    private AdItemZTO applovin_dubbed_i;
    private AdItemZTO applovin_dubbed_b;
    /**
     * Created only once the AppLovin SDK has started with an active banner entry; onDestroy
     * releases it.
     */
    private MaxAdView maxAdView;
    private Call<AnimesModelZTO> call_dubbed;
    private FrameLayout bannerAnimesRoot;
    private String network;
    private SharedPreferences settings;
    /**
     * Set when any response arrives, whatever its status. The banner callbacks check it, so an ad
     * result arriving after the data reveals the content straight away.
     */
    private boolean done = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.animes_fg_zto, container, false);
        // Must run first: it fills activity, settings and network, which the ad setup and the
        // request below both use.
        InitDubbedMovies(view);
        // Tapdaq is checked before AppLovin, so a value containing both picks Tapdaq. The default
        // "fg" contains neither and starts no ad SDK.
        if (network.contains("tapdaq")) {
            InitTapdaq();
        } else if (network.contains("applovin")) {
            InitApplovinMax();
        }
        // Requests page 1. The content root is made visible only when ShowUI runs after the
        // response.
        getDubbed();
        LoadMoreDubbedAnimes();
        RefreshAnimes();
        return view;
    }

    private void InitDubbedMovies(View view) {
        // Each new view starts from the first page, so the first response builds its adapter.
        page = 1;
        activity = getActivity();
        animes_rv = view.findViewById(R.id.animes_rv);
        animes_refresh = view.findViewById(R.id.animes_refresh);
        animes_loading = view.findViewById(R.id.animes_loading);
        animes_root = view.findViewById(R.id.animes_root);
        animes_rv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // No adapter until page 1 arrives; getDubbed attaches one then.
        animes_rv.setAdapter(null);
        animes_rv.setHasFixedSize(true);
        animes_rv.setItemViewCacheSize(20);
        animes_rv.setDrawingCacheEnabled(true);
        animes_rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        bannerAnimesRoot = view.findViewById(R.id.bannerAnimesRoot);

        // The same "settings" preferences also supply the "timer" delay that getDubbed uses after
        // each response.
        settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        network = settings.getString("network", "fg");
    }

    private void InitTapdaq() {

        // Only an active entry starts Tapdaq.
        tapdaq_dubbed_i = HandlerZTO.getAdModel(activity, "tapdaq_dubbed_i");

        if (tapdaq_dubbed_i.isActive()) {
            SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // Credentials come from the settings preferences and fall back to the key names
            // themselves when absent.
            String app_id = settings.getString("app_id", "app_id");
            String client_key = settings.getString("client_key", "client_key");
            final TapdaqConfig config = Tapdaq.getInstance().config();
            config.setConsentStatus(STATUS.TRUE);
            config.setAgeRestrictedUserStatus(STATUS.FALSE);
            // Initialisation is asynchronous; TapdaqInitListener loads the video once it reports
            // success.
            Tapdaq.getInstance().initialize(activity, app_id, client_key, config, new DubbedAnimesFgZTO.TapdaqInitListener());
        }
    }

    private void InitApplovinMax() {
        applovin_dubbed_i = HandlerZTO.getAdModel(activity, "applovin_dubbed_i");
        applovin_dubbed_b = HandlerZTO.getAdModel(activity, "applovin_dubbed_b");
        // The SDK starts if either entry is active, but only an active banner entry builds a view
        // here. The other entry is only passed to the adapter.
        if (applovin_dubbed_i.isActive() || applovin_dubbed_b.isActive()) {
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinPrivacySettings.setHasUserConsent(true, activity);
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
            AppLovinPrivacySettings.setDoNotSell(false, activity);
            AppLovinSdk.initializeSdk(activity, configuration -> {
                // The fragment may have gone before the SDK finished starting.
                if (applovin_dubbed_b.isActive() && isAdded()) {
                    maxAdView = new MaxAdView(applovin_dubbed_b.getValue(), activity);
                    maxAdView.setListener(new DubbedAnimesFgZTO.BannerListener());
                    int width = FrameLayout.LayoutParams.MATCH_PARENT;
                    // Full width, with the height taken from the banner_height dimension.
                    int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    maxAdView.setLayoutParams(params);
                    // Attached before loadAd, so onAdLoaded only has to make the banner and its
                    // container visible.
                    bannerAnimesRoot.addView(maxAdView);
                    maxAdView.loadAd();
                }
            });
        }
    }

    /**
     * Handles only load success and load failure. Both reveal the content if the data is already
     * there, and success also shows the banner.
     */
    public class BannerListener implements MaxAdViewAdListener {
        @Override
        public void onAdLoaded(MaxAd ad) {
            maxAdView.setVisibility(View.VISIBLE);
            bannerAnimesRoot.setVisibility(View.VISIBLE);
            // Before the first response, revealing the content is left to the delayed post in
            // getDubbed.
            if (done) {
                ShowUI();
            }
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            if (done) {
                ShowUI();
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }

        @Override
        public void onAdCollapsed(MaxAd ad) {

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {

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

    private void getDubbed() {
        // Requests whatever page holds at call time. call_dubbed keeps the latest call so
        // onDestroy can cancel it.
        call_dubbed = ApiZTO.getRetrofit().create(LinksZTO.class).getDubbedVersions(page, "zoro.hd.to.watch.anime.online", "v1");
        call_dubbed.enqueue(new Callback<AnimesModelZTO>() {
            @Override
            public void onResponse(@NonNull Call<AnimesModelZTO> call, @NonNull Response<AnimesModelZTO> response) {
                AnimesModelZTO model_dubbed = response.body();
                // A null body or any status other than 200 leaves the list, adapter and page
                // untouched. The loading state below still ends.
                if (model_dubbed != null && model_dubbed.getStatus() == 200) {
                    // Page 1 (first load or refresh) replaces the items, builds a fresh adapter
                    // and advances page to 2.
                    if (page == 1) {
                        data_items.clear();
                        data_items.addAll(model_dubbed.getData());
                        adapter = new AnimesCAdapterZto(activity, data_items, tapdaq_dubbed_i, applovin_dubbed_i, network);
                        animes_rv.setAdapter(adapter);
                        page = page + 1;
                    } else {
                        // Append only when the server returned the requested page
                        int paging = model_dubbed.getPage();
                        if (paging == page) {
                            int insert_start = data_items.size();
                            data_items.addAll(model_dubbed.getData());
                            // Notified at once, so no layout pass sees the new rows unannounced.
                            adapter.notifyItemRangeInserted(insert_start, data_items.size() - insert_start);
                            // Example: page is 3 and the server answers page 3 with 20 items on
                            // top of 40. Rows 40 to 59 are inserted and page becomes 4.
                            page = paging + 1;
                        } else {
                            // A page number that differs from the request becomes the next
                            // request. For example, asking for 5 and getting 4 sets page to 4 and
                            // appends nothing.
                            page = paging;
                        }
                    }
                }
                done = true;
                // ShowUI waits for the stored "timer" delay in milliseconds, 0 when unset. A
                // banner result that arrives after done can reveal the content sooner.
                new Handler().postDelayed(() -> ShowUI(), settings.getInt("timer", 0));
            }

            @Override
            public void onFailure(@NonNull Call<AnimesModelZTO> call, @NonNull Throwable t) {
                // The spinners stop, but the content root is not revealed and page stays the same.
                // The next scroll to the bottom therefore asks for the same page again.
                animes_loading.setVisibility(View.INVISIBLE);
                animes_refresh.setRefreshing(false);
            }
        });
    }

    /**
     * Clearing the refresh indicator here also re-arms the load-more check in
     * LoadMoreDubbedAnimes. Repeated calls leave the same state.
     */
    private void ShowUI() {
        animes_loading.setVisibility(View.INVISIBLE);
        animes_refresh.setRefreshing(false);
        animes_root.setVisibility(View.VISIBLE);
    }

    private void LoadMoreDubbedAnimes() {
        animes_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling has stopped, the list cannot move further down and no
                // page is loading (the spinner shows while one is).
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !animes_refresh.isRefreshing()) {
                    // Set before the request, so further idle events at the bottom start nothing
                    // until ShowUI or onFailure clears it.
                    animes_refresh.setRefreshing(true);
                    getDubbed();
                }
            }
        });
    }

    private void RefreshAnimes() {
        animes_refresh.setOnRefreshListener(() -> {
            // Resetting to 1 makes the response replace the list and adapter instead of appending.
            // The swipe layout has already turned its spinner on.
            page = 1;
            getDubbed();
        });
    }

    public class TapdaqInitListener extends TMInitListener {
        @Override
        public void didInitialise() {
            super.didInitialise();
            // didInitialise is the success callback. The video for this entry is only loaded here,
            // with no listener attached.
            if (tapdaq_dubbed_i.isActive()) {
                Tapdaq.getInstance().loadVideo(activity, tapdaq_dubbed_i.getValue(), null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the request still in flight and releases the banner view when the fragment is
        // destroyed.
        if (call_dubbed != null) {
            call_dubbed.cancel();
        }
        if (maxAdView != null) {
            maxAdView.destroy();
        }
    }
}
