/*
 * Shows a paged three-column grid of movie entries fetched through Retrofit, with an optional
 * interstitial and banner ad set up from stored settings. onCreateView reads the settings first,
 * so the "network" value decides whether the Tapdaq or AppLovin MAX setup runs before the first
 * page is requested. Each request goes through getMovies, whose callback either rebuilds the
 * adapter for page 1 or appends to the shared data_items list and advances page. Scrolling to the
 * bottom and pulling to refresh both call getMovies again, and the SwipeRefreshLayout's refreshing
 * state serves as the guard against overlapping requests. ShowUI reveals the grid after a
 * response, and again when the banner loads or fails once done is set.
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

public class MoviesFgZTO extends Fragment {

    private Activity activity;

    //Interns
    private SwipeRefreshLayout animes_refresh;
    private RecyclerView animes_rv;
    private ProgressBar animes_loading;
    private LinearLayout animes_root;
    private AnimesCAdapterZto animesCAdapterZto;
    /**
     * Next page number to request; while it is 1 the next response replaces the list and creates a
     * new adapter, and any larger value means the response is appended.
     */
    private int page = 1;
    /**
     * The adapter is given this same list object, so it is cleared and refilled in place rather
     * than replaced, keeping the adapter and the fragment on one instance.
     */
    private final List<AnimesItemZTO> data_items = new ArrayList<>();
    /**
     * Only the latest request is kept here, so onDestroy cancels just that one.
     */
    private Call<AnimesModelZTO> call_movies = null;

    //Tapdaq
    private AdItemZTO tapdaq_movies_i;
    //Applovin
    private AdItemZTO applovin_movies_i;
    private AdItemZTO applovin_movies_b;
    /**
     * The default "fg" matches neither branch in onCreateView, so with no stored value no ad SDK
     * starts and all three ad items stay null.
     */
    private String network = "fg";
    private FrameLayout bannerAnimesRoot;
    private MaxAdView maxAdView;
    private SharedPreferences settings;
    /**
     * Becomes true after any response, including a null body or a non-200 status, but not after
     * onFailure; the banner callbacks read it so they only reveal the grid once data has come
     * back.
     */
    private boolean done = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.animes_fg_zto, container, false);

        //Init
        InitMovies(root);

        // This runs after InitMovies has overwritten network from preferences; because contains()
        // is used, a value holding both words takes the Tapdaq branch.
        if(network.contains("tapdaq"))
        {
            //Tapdaq
            InitTapdaq();
        } else if(network.contains("applovin")){

            //Applovin
            InitApplovinMax();
        }

        //Get movies
        getMovies();

        //Load more movies
        LoadMoreMovies();

        //Refresh movies
        RefreshMovies();

        return root;
    }

    private void InitMovies(View v) {
        // Each new view starts from the first page, so the first response builds its adapter.
        page = 1;
        activity = getActivity();
        animes_rv = v.findViewById(R.id.animes_rv);
        animes_refresh = v.findViewById(R.id.animes_refresh);
        animes_loading = v.findViewById(R.id.animes_loading);
        animes_root = v.findViewById(R.id.animes_root);

        // Three items per row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        animes_rv.setLayoutManager(manager);

        // The list has no adapter until a page-1 response attaches one in getMovies.
        animes_rv.setAdapter(null);
        animes_rv.setHasFixedSize(true);
        animes_rv.setItemViewCacheSize(20);
        animes_rv.setDrawingCacheEnabled(true);
        animes_rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        //Applovin
        bannerAnimesRoot = v.findViewById(R.id.bannerAnimesRoot);

        //Prefs
        settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        network = settings.getString("network", "fg");
    }

    /**
     * Reads the interstitial setting and starts the Tapdaq SDK only when it is active, with
     * credentials from the same preferences; the video load itself waits for TapdaqInitListener.
     */
    private void InitTapdaq() {
        tapdaq_movies_i = HandlerZTO.getAdModel(activity, "tapdaq_movies_i");
        if(tapdaq_movies_i.isActive())
        {
            //Tapdaq
            SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
            String app_id = settings.getString("app_id", "app_id");
            String client_key = settings.getString("client_key", "client_key");

            TapdaqConfig config = Tapdaq.getInstance().config();
            config.setConsentStatus(STATUS.TRUE);
            config.setAgeRestrictedUserStatus(STATUS.FALSE);
            Tapdaq.getInstance().initialize(activity, app_id, client_key, config, new TapdaqInitListener());
        }
    }

    /**
     * Both ad items are fetched here and the SDK starts if either is active, but the init callback
     * builds only the banner; the interstitial item is passed to the adapter in getMovies.
     */
    private void InitApplovinMax() {
        applovin_movies_i = HandlerZTO.getAdModel(activity, "applovin_movies_i");
        applovin_movies_b = HandlerZTO.getAdModel(activity, "applovin_movies_b");
        if(applovin_movies_i.isActive() || applovin_movies_b.isActive())
        {
            //Applovin
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinPrivacySettings.setHasUserConsent(true, activity);
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
            AppLovinPrivacySettings.setDoNotSell(false, activity);
            AppLovinSdk.initializeSdk(activity, configuration -> {

                // The fragment may have gone before the SDK finished starting.
                if(applovin_movies_b.isActive() && isAdded())
                {
                    //Banner
                    maxAdView = new MaxAdView(applovin_movies_b.getValue(), activity);
                    maxAdView.setListener(new BannerListener());
                    //Height
                    int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
                    //Set params
                    maxAdView.setLayoutParams(params);
                    //Add view
                    bannerAnimesRoot.addView(maxAdView);
                    //Load banner
                    maxAdView.loadAd();
                }
            });
        }
    }

    /**
     * The callback reads page when the reply arrives, not when it was sent, so a pull-to-refresh
     * that resets page to 1 in between makes that reply rebuild the list.
     */
    private void getMovies() {

        Retrofit retrofit = ApiZTO.getRetrofit();
        LinksZTO apiService = retrofit.create(LinksZTO.class);
        call_movies = apiService.getMovies(page, "zoro.hd.to.watch.anime.online", "v1");
        call_movies.enqueue(new Callback<AnimesModelZTO>() {
            @Override
            public void onResponse(@NonNull Call<AnimesModelZTO> call, @NonNull Response<AnimesModelZTO> response) {

                AnimesModelZTO model = response.body();
                // A null body or any status other than 200 skips the list update, yet done is
                // still set and ShowUI is still posted below.
                if(model != null && model.getStatus() == 200)
                {
                    if(page == 1)
                    {
                        data_items.clear();
                        data_items.addAll(model.getData());
                        animesCAdapterZto = new AnimesCAdapterZto(activity, data_items, tapdaq_movies_i, applovin_movies_i, network);
                        animes_rv.setAdapter(animesCAdapterZto);
                        // Doubling 1 gives 2, so the next scroll at the bottom asks for page 2.
                        page = page + page;
                    }else{

                        // The server reports which page it sent; only a match is appended, e.g.
                        // asking for 3 and getting 3 appends and moves page to 4.
                        int page_response = model.getPage();
                        if (page_response == page)
                        {
                            int size = data_items.size();
                            data_items.addAll(model.getData());
                            // Only the appended range, from the old size for the number of added
                            // items, is announced, so existing cells are not rebound.
                            animesCAdapterZto.notifyItemRangeInserted(size, data_items.size() - size);
                            page = page_response + 1;
                        }else {
                            // Nothing is added and page takes the server's number, so the next
                            // bottom scroll requests that page; e.g. asking for 5 and getting 4
                            // sets page to 4.
                            page = page_response;
                        }
                    }
                }

                done = true;
                // The reveal waits for the stored "timer" in milliseconds, 0 when unset; the
                // no-argument Handler posts to the Looper of the thread running this callback.
                new Handler().postDelayed(() -> ShowUI(), settings.getInt("timer", 0));
            }

            @Override
            public void onFailure(@NonNull Call<AnimesModelZTO> call, @NonNull Throwable t) {

                // Failure only stops the spinner and refresh indicator; done and animes_root are
                // left as they were, so a failed first load does not reveal the grid.
                animes_loading.setVisibility(View.INVISIBLE);
                animes_refresh.setRefreshing(false);
            }
        });
    }

    //Show UI
    private void ShowUI()
    {
        animes_loading.setVisibility(View.INVISIBLE);
        animes_refresh.setRefreshing(false);
        animes_root.setVisibility(View.VISIBLE);
    }

    //Load more movies
    private void LoadMoreMovies()
    {
        animes_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when the list cannot scroll further down, scrolling has stopped and no
                // page is loading (the spinner shows while one is). It requests whatever page
                // currently holds.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !animes_refresh.isRefreshing()) {
                    // Turning the indicator on before the request blocks further triggers until
                    // ShowUI or onFailure turns it off.
                    animes_refresh.setRefreshing(true);
                    getMovies();
                }
            }
        });
    }

    //Refresh movies
    private void RefreshMovies()
    {
        // A pull starts the indicator itself; resetting page to 1 makes the reply replace the list
        // and attach a new adapter.
        animes_refresh.setOnRefreshListener(() -> {
            page = 1;
            getMovies();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either reference can be null if no request was made or no banner was built.
        if(call_movies != null)
            call_movies.cancel();
        if(maxAdView != null)
            maxAdView.destroy();
    }

    //Listeners
    //Tapdaq Init
    public class TapdaqInitListener extends TMInitListener {

        @Override
        public void didInitialise() {
            super.didInitialise();

            // Preloads the interstitial video once the SDK reports it is ready, with no load
            // listener.
            if(tapdaq_movies_i.isActive())
                Tapdaq.getInstance().loadVideo(activity, tapdaq_movies_i.getValue(), null);
        }
    }

    //Applovin banners
    public class BannerListener implements MaxAdViewAdListener {
        @Override
        public void onAdExpanded(MaxAd ad) {

        }

        @Override
        public void onAdCollapsed(MaxAd ad) {

        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            // The banner container becomes visible only after an ad has loaded.
            maxAdView.setVisibility(View.VISIBLE);
            bannerAnimesRoot.setVisibility(View.VISIBLE);

            // If data has already arrived, the grid is shown now; otherwise the ShowUI posted from
            // getMovies shows it.
            if(done)
                ShowUI();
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

            // A failed banner does not hold back the grid, which is shown here if data is already
            // in.
            if(done)
                ShowUI();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {

        }
    }
}
