/*
 * Shows the latest episodes in a three-column grid, loaded page by page through a Retrofit call,
 * and starts the Tapdaq or AppLovin ad SDK depending on a stored network setting. onCreateView
 * binds views and reads settings first, then starts ads, fetches page 1 and attaches the scroll
 * and swipe listeners. The fields page, is_ended and data_items link the fetch callback to those
 * listeners. The callback advances page, appends items or sets is_ended. Reaching the bottom
 * requests the next page, and a swipe resets to page 1. The callback and the banner listener
 * reveal the list root and stop the spinners.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import android.app.Activity;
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
import zoro.hd.to.watch.anime.online.adapters_zto.LatestCAdapterZto;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.LatestItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.LatestModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.ApiZTO;
import zoro.hd.to.watch.anime.online.api_zto.scafolding_zto.LinksZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;

public class LatestFgZTO extends Fragment {

    private Activity activity;

    private RecyclerView rv_latest_eps;
    private ProgressBar load_latest_eps;
    private SwipeRefreshLayout refresh_latest_eps;

    /**
     * Next page to request, starting at 1; the response callback advances it and a swipe refresh
     * resets it to 1.
     */
    private int page=1;
    /**
     * Items backing the adapter; page 1 replaces this list, later pages append to it so the
     * inserted index ranges match the adapter.
     */
    private List<LatestItemZTO> data_items=new ArrayList<>();

    /**
     * Set when a response has no body or a non-200 status; it blocks scroll loading until a
     * refresh clears it.
     */
    private boolean is_ended=false;
    /**
     * Most recent request, kept so onDestroy can cancel it.
     */
    private Call<LatestModelZTO>call_latest_episodes=null;
    private LatestCAdapterZto latestCAdapterZto;

    private SharedPreferences settings;

    private MaxAdView maxAdView;
    private FrameLayout bannerRoot;

    private LinearLayout latest_root;

    /**
     * Matched by substring, so 'tapdaq' or 'applovin' anywhere in the value selects that SDK.
     */
    private String network;

    /**
     * Configs from HandlerZTO; the two ending in _i go to the adapter and applovin_latest_b sets
     * the banner unit, while those of the network not selected stay null.
     */
    private AdItemZTO tapdaq_latest_i,applovin_latest_i,applovin_latest_b;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.updates_ac_zto, container, false);

        // Must run first: it sets activity, settings, network and the views that the ad setup and
        // the fetch callback use.
        InitLatestEps(root);
        // With the default value 'sd', neither branch matches and no ad SDK is started.
        if (network.contains("tapdaq")){
            InitTapdaq();
        }else if (network.contains("applovin")){
            InitApplovinMax();
        }
        // The first fetch is asynchronous, so its reply may arrive after the listeners below are
        // attached.
        getLatestEpisodes();
        LoadMoreLatestEpisodes();
        RefreshLatestEpisodes();

        return root;
    }


    /**
     * Starts AppLovin only when the banner or the _i config is active, setting the privacy flags
     * before initialization; the banner is built only in the init callback.
     */
    private void InitApplovinMax() {

        applovin_latest_i = HandlerZTO.getAdModel(activity,"applovin_latest_i");
        applovin_latest_b = HandlerZTO.getAdModel(activity,"applovin_latest_b");

        if (applovin_latest_b.isActive() || applovin_latest_i.isActive()){
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinPrivacySettings.setHasUserConsent(true,activity);

            AppLovinPrivacySettings.setIsAgeRestrictedUser(false,activity);
            AppLovinPrivacySettings.setDoNotSell(false,activity);

            AppLovinSdk.initializeSdk(activity, configuration -> {

                // The fragment may have gone before the SDK finished starting.
                if (applovin_latest_b.isActive() && isAdded()){

                    maxAdView = new MaxAdView(applovin_latest_b.getValue(), activity);
                    maxAdView.setListener(new BannerListener());
                    // The banner takes the full width and a height of banner_height pixels.
                    int heightPx = getResources().getDimensionPixelSize (R.dimen.banner_height);

                    maxAdView.setLayoutParams (new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT, heightPx));

                    bannerRoot.addView(maxAdView);

                    // Loaded after being attached to bannerRoot; BannerListener makes it visible
                    // once it loads.
                    maxAdView.loadAd();
                }
            });
        }
    }
    private void InitLatestEps(View root) {

        // Reset so that a rebuilt view starts again from page 1 instead of a later page kept in
        // the field.
        page=1;

        activity=getActivity();

        rv_latest_eps=root.findViewById(R.id.rv_latest_eps);
        refresh_latest_eps=root.findViewById(R.id.refresh_latest_eps);
        load_latest_eps=root.findViewById(R.id.load_latest_eps);
        bannerRoot = root.findViewById(R.id.bannerRoot);

        latest_root=root.findViewById(R.id.latest_root);

        rv_latest_eps.setLayoutManager(new GridLayoutManager(root.getContext(), 3));
        // There is no adapter until the first page arrives; the callback creates it.
        rv_latest_eps.setAdapter(null);

        rv_latest_eps.setHasFixedSize(true);

        rv_latest_eps.setItemViewCacheSize(20);
        rv_latest_eps.setDrawingCacheEnabled(true);
        rv_latest_eps.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        settings = activity.getSharedPreferences("settings",Activity.MODE_PRIVATE);

        // Defaults to 'sd' when no value is stored.
        network = settings.getString("network", "sd");
    }
    /**
     * Runs only when tapdaq_latest_i is active, reading app_id and client_key from the same
     * settings file; TapdaqInitListener loads the video after initialization.
     */
    private void InitTapdaq() {

        tapdaq_latest_i = HandlerZTO.getAdModel(activity,"tapdaq_latest_i");

        if (tapdaq_latest_i.isActive()){
            SharedPreferences preferences = activity.getSharedPreferences("settings",Activity.MODE_PRIVATE);
            String app_id=preferences.getString("app_id", "app_id");
            String client_key=preferences.getString("client_key", "client_key");

            TapdaqConfig config = Tapdaq.getInstance().config();

            config.setConsentStatus(STATUS.TRUE);
            config.setAgeRestrictedUserStatus(STATUS.FALSE);

            Tapdaq.getInstance().initialize(
                    activity,
                    app_id,
                    client_key,
                    config,
                    new TapdaqInitListener());

        }
    }
    /**
     * Requests the current page. On reply, page 1 rebuilds the list and adapter, while later pages
     * are appended only when the server reports the page that was asked for.
     */
    private void getLatestEpisodes(){

        call_latest_episodes= ApiZTO.getRetrofit().create(LinksZTO.class).getLatestEpisodes(page,"zoro.hd.to.watch.anime.online","v1");

        call_latest_episodes.enqueue(new Callback<LatestModelZTO>() {
            @Override
            public void onResponse(Call<LatestModelZTO> call, Response<LatestModelZTO> response) {
                LatestModelZTO model = response.body();
                // A null body or any status other than 200 marks the list as ended, and scroll
                // loading stops until a refresh.
                if (model != null && model.getStatus() == 200) {
                    if (page == 1) {

                        data_items = new ArrayList<>();
                        data_items.addAll(model.getData());

                        latestCAdapterZto = new LatestCAdapterZto(activity, data_items,tapdaq_latest_i,applovin_latest_i,network);

                        rv_latest_eps.setAdapter(latestCAdapterZto);

                        // page is 1 in this branch, so this sets it to 2.
                        page+=page;

                    } else {
                        int server_page = model.getPage();
                        // Example: page 3 requested and server page 3 means the items are appended
                        // and page becomes 4; if the server reports 2, nothing is appended and
                        // page becomes 2, so the next scroll asks for page 2.
                        if (server_page == page) {
                            int old_size=data_items.size();
                            data_items.addAll(model.getData());

                            latestCAdapterZto.notifyItemRangeInserted(old_size,data_items.size()-old_size);

                            page = server_page + 1;
                        } else {
                            page = server_page;
                        }
                    }

                } else {
                    is_ended = true;
                }

                // Delay in milliseconds before the list is revealed, taken from the 'timer'
                // setting, default 0.
                int time=settings.getInt("timer",0);

                // Posted for success and for the ended case alike, so after any response the
                // spinners stop.
                new Handler().postDelayed(() -> {
                    latest_root.setVisibility(View.VISIBLE);
                    load_latest_eps.setVisibility(View.INVISIBLE);
                    refresh_latest_eps.setRefreshing(false);
                }, time);
            }

            @Override
            public void onFailure(Call<LatestModelZTO> call, Throwable t) {
                // page and is_ended are left unchanged, so the next scroll or refresh asks for the
                // same page again.
                load_latest_eps.setVisibility(View.INVISIBLE);
                refresh_latest_eps.setRefreshing(false);
            }
        });
    }
    private void RefreshLatestEpisodes() {

        refresh_latest_eps.setOnRefreshListener(()->{

            // page is reset before the call because getLatestEpisodes reads it when building the
            // request; clearing is_ended lets scroll loading work again.
            page=1;
            getLatestEpisodes();
            is_ended=false;

        });
    }
    private void LoadMoreLatestEpisodes() {

        rv_latest_eps.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when the list cannot scroll further down, the scroll has
                // stopped, the end has not been reached and no page is loading (the spinner shows
                // while one is).
                if (!recyclerView.canScrollVertically(1) && newState== RecyclerView.SCROLL_STATE_IDLE && !is_ended && !refresh_latest_eps.isRefreshing()){

                    // Turning on the spinner also marks a load in progress, so further idle events
                    // are ignored until the callback clears it.
                    refresh_latest_eps.setRefreshing(true);
                    getLatestEpisodes();
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any pending request and destroys the banner when the fragment is destroyed.
        if (call_latest_episodes!=null){
            call_latest_episodes.cancel();
        }
        if (maxAdView!=null){
            maxAdView.destroy();
        }
    }



    /**
     * Passed to Tapdaq at initialization; once initialization finishes, it loads a video for the
     * tapdaq_latest_i unit if that config is active.
     */
    public class TapdaqInitListener extends TMInitListener {
        @Override
        public void didInitialise() {
            super.didInitialise();

            if (tapdaq_latest_i.isActive()){
                Tapdaq.getInstance().loadVideo(activity, tapdaq_latest_i.getValue(), null);
            }
        }
    }

    /**
     * Listens to the banner created in InitApplovinMax; both load outcomes reveal the list only
     * when items have already arrived, so an empty grid is not shown early.
     */
    public class BannerListener implements MaxAdViewAdListener {

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            maxAdView.setVisibility(View.VISIBLE);
            bannerRoot.setVisibility(View.VISIBLE);
            if (data_items.size()>0){

                latest_root.setVisibility(View.VISIBLE);
                load_latest_eps.setVisibility(View.INVISIBLE);
                refresh_latest_eps.setRefreshing(false);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {

        }

        @Override
        public void onAdHidden(MaxAd maxAd) {

        }

        @Override
        public void onAdClicked(MaxAd maxAd) {

        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            if (data_items.size()>0){

                latest_root.setVisibility(View.VISIBLE);
                load_latest_eps.setVisibility(View.INVISIBLE);
                refresh_latest_eps.setRefreshing(false);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

        }

        @Override
        public void onAdExpanded(MaxAd maxAd) {

        }

        @Override
        public void onAdCollapsed(MaxAd maxAd) {

        }
    }

}
