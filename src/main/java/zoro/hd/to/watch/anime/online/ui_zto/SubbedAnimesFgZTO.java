/*
 * Shows a paged three-column grid of subbed anime fetched over Retrofit, with pull-to-refresh,
 * load-more at the bottom, and ads from whichever network the stored settings name. onCreateView
 * wires things in order: InitAnimes finds the views and reads the network setting, that network's
 * ad setup runs, then the first page is requested and the scroll and refresh listeners are
 * attached. page_zto holds the page to request next and is shared by getAnimes and both listeners.
 * A page-1 response rebuilds the adapter and later pages append to it. ShowUI reveals the list
 * after a response, and the banner callbacks call it again once done_zto is set.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import static android.content.Context.MODE_PRIVATE;
import static android.view.View.DRAWING_CACHE_QUALITY_HIGH;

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

public class SubbedAnimesFgZTO extends Fragment {

    /**
     * Backing rows for the grid, cleared and refilled on a page-1 response and appended to on
     * later pages.
     */
    private final List<AnimesItemZTO> items_zto = new ArrayList<>();
    /**
     * Next page to ask the server for, starting at 1 and reset to 1 by pull-to-refresh.
     */
    private int page_zto = 1;
    /**
     * Set when any response arrives, with status 200 or not, so the banner callbacks reveal the
     * list only after data has come back.
     */
    private boolean done_zto = false;
    private Activity activity_zto;
    private SharedPreferences settings_zto;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root_zto = inflater.inflate(R.layout.animes_fg_zto,container,false);

        // Must run before the network check below, because it is what reads network_zto from the
        // settings.
        InitAnimes(root_zto);

        // Only one network is set up, so the other network's ad fields stay null and are handed to
        // the adapter that way. The default "fg" matches neither name, so no ad SDK starts.
        if(network_zto.contains("tapdaq")) InitTapdaq();
        else if(network_zto.contains("applovin")) InitApplovinMax();

        getAnimes();
        LoadMoreAnimes();
        RefreshAnimes();

        return root_zto;
    }

    private RecyclerView animes_rv_zto;
    private SwipeRefreshLayout animes_refresh_zto;
    private ProgressBar animes_loading_zto;
    private LinearLayout animes_root_zto;
    private AdItemZTO tapdaq_subbed_i_zto,applovin_subbed_i_zto,applovin_subbed_b_zto;
    private String network_zto;
    private FrameLayout bannerAnimesRoot_zto;
    private MaxAdView maxAdView_zto;
    private void InitAnimes(View root_zto){
        // Each new view starts from the first page, so the first response builds its adapter.
        page_zto = 1;

        activity_zto = getActivity();
        animes_rv_zto =  root_zto.findViewById(R.id.animes_rv);
        animes_refresh_zto = root_zto.findViewById(R.id.animes_refresh);
        animes_loading_zto = root_zto.findViewById(R.id.animes_loading);
        animes_root_zto = root_zto.findViewById(R.id.animes_root);
        // Three columns per row.
        animes_rv_zto.setLayoutManager(new GridLayoutManager(getContext(),3));
        animes_rv_zto.setAdapter(null);
        animes_rv_zto.setHasFixedSize(true);
        animes_rv_zto.setItemViewCacheSize(20);
        animes_rv_zto.setDrawingCacheEnabled(true);
        animes_rv_zto.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        bannerAnimesRoot_zto = root_zto.findViewById(R.id.bannerAnimesRoot);
        settings_zto = activity_zto.getSharedPreferences("settings",MODE_PRIVATE);
        network_zto = settings_zto.getString("network","fg");
    }

    private void InitTapdaq(){

        // Nothing is initialised when this screen's interstitial slot is inactive.
        tapdaq_subbed_i_zto = HandlerZTO.getAdModel(activity_zto,"tapdaq_subbed_i");
        if(!tapdaq_subbed_i_zto.isActive()) return;
        SharedPreferences settings = activity_zto.getSharedPreferences("settings",MODE_PRIVATE);
        // Credentials come from the same settings file, with the key names as fallback values.
        String app_id = settings.getString("app_id","app_id");
        String client_key = settings.getString("client_key","client_key");
        TapdaqConfig config = Tapdaq.getInstance().config();
        config.setConsentStatus(STATUS.TRUE);
        config.setAgeRestrictedUserStatus(STATUS.FALSE);
        Tapdaq.getInstance().initialize(activity_zto,app_id, client_key, config,new TapdaqInitListener());
    }

    /**
     * Reacts to Tapdaq finishing its initialisation.
     */
    public class TapdaqInitListener extends TMInitListener{

        @Override
        public void didInitialise() {
            super.didInitialise();

            // Preloads a video for the slot's value once the SDK is ready; nothing in this file
            // shows it.
            if(tapdaq_subbed_i_zto.isActive())Tapdaq.getInstance().loadVideo(activity_zto,tapdaq_subbed_i_zto.getValue(),null);

        }
    }

    private void InitApplovinMax(){

        applovin_subbed_i_zto = HandlerZTO.getAdModel(activity_zto,"applovin_subbed_i");
        applovin_subbed_b_zto = HandlerZTO.getAdModel(activity_zto,"applovin_subbed_b");
        // The SDK starts if either the interstitial or the banner slot is active.
        if(!applovin_subbed_i_zto.isActive() && !applovin_subbed_b_zto.isActive())return;

        // The mediation provider and privacy flags are set before initializeSdk so they are in
        // place when it starts.
        AppLovinSdk.getInstance(activity_zto).setMediationProvider("max");
        AppLovinPrivacySettings.setHasUserConsent(true,activity_zto);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false,activity_zto);
        AppLovinPrivacySettings.setDoNotSell(false,activity_zto);
        AppLovinSdk.initializeSdk(activity_zto,appLovinSdk -> {

            // The banner view is created only after SDK initialisation completes.
            // The fragment may have gone before the SDK finished starting.
            if(applovin_subbed_b_zto.isActive() && isAdded()){
                maxAdView_zto = new MaxAdView( applovin_subbed_b_zto.getValue(), activity_zto);
                maxAdView_zto.setListener(new BannerListener());
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Height comes from the banner_height dimension, in pixels.
                int heightPx = getResources().getDimensionPixelSize( R.dimen.banner_height );
                maxAdView_zto.setLayoutParams( new FrameLayout.LayoutParams( width, heightPx) );
                bannerAnimesRoot_zto.addView( maxAdView_zto );
                maxAdView_zto.loadAd();
            }
        });
    }

    private AnimesCAdapterZto adapter;
    /**
     * Hides the spinner, stops the refresh indicator and shows the list. It can run more than
     * once, from the response handler and from the banner listener.
     */
    private void ShowUI(){
        animes_loading_zto.setVisibility(View.INVISIBLE);
        animes_refresh_zto.setRefreshing(false);
        animes_root_zto.setVisibility(View.VISIBLE);
    }

    private void getAnimes(){

        LinksZTO service = ApiZTO.getRetrofit().create(LinksZTO.class);
        // Requests page page_zto; the other two arguments are fixed strings.
        Call<AnimesModelZTO> animesRes = service.getAnimes(page_zto,"zoro.hd.to.watch.anime.online","v1");

        animesRes.enqueue(new Callback<AnimesModelZTO>() {
            @Override
            public void onResponse(Call<AnimesModelZTO> call, Response<AnimesModelZTO> response) {
                AnimesModelZTO animesModel = response.body();
                // A null body or any status other than 200 leaves the rows unchanged but still
                // falls through to reveal the UI.
                if(animesModel != null && animesModel.getStatus()==200){
                    if(page_zto==1){

                        items_zto.clear();
                        items_zto.addAll(animesModel.getData());
                        adapter = new AnimesCAdapterZto(activity_zto,items_zto,
                                tapdaq_subbed_i_zto,applovin_subbed_i_zto,network_zto);
                        animes_rv_zto.setAdapter(adapter);
                        // Doubling 1 gives 2, so the next load-more request asks for page 2.
                        page_zto += page_zto;
                    }else{
                        int pager = animesModel.getPage();
                        // Rows are appended only when the server answers for the requested page.
                        // For example, with page_zto 3 and response page 3 the rows are appended
                        // and page_zto moves to 4. If the response page is 2 instead, nothing is
                        // appended and page_zto becomes 2, so the next scroll asks for page 2
                        // again.
                        if(pager==page_zto){
                            int start = items_zto.size();
                            int size = animesModel.getData().size();
                            items_zto.addAll(animesModel.getData());
                            // Notified at once, so no layout pass sees the new rows unannounced.
                            adapter.notifyItemRangeInserted(start,size);

                            page_zto = pager;
                            page_zto += 1;
                        }else page_zto = pager;
                    }

                }

                done_zto = true;
                // The reveal waits for the stored "timer" value in milliseconds, 0 by default.
                new Handler().postDelayed(() -> ShowUI(),settings_zto.getInt("timer",0));

            }

            @Override
            public void onFailure(Call<AnimesModelZTO> call, Throwable t) {

                // The list is not revealed here, but the refresh indicator is cleared so a later
                // load-more or refresh can start.
                animes_loading_zto.setVisibility(View.INVISIBLE);
                animes_refresh_zto.setRefreshing(false);
            }
        });
    }

    private void LoadMoreAnimes(){
        animes_rv_zto.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) false means the list is at its bottom. Waiting for the
                // idle state fires once per stop rather than repeatedly during a fling, and no
                // page is asked for while one is loading (the spinner shows while one is).
                if(!recyclerView.canScrollVertically(1) && newState== RecyclerView.SCROLL_STATE_IDLE && !animes_refresh_zto.isRefreshing()){

                  animes_refresh_zto.setRefreshing(true);
                  getAnimes();

                }

            }
        });
    }

    private void RefreshAnimes(){
        animes_refresh_zto.setOnRefreshListener(() -> {

            // Going back to page 1 makes the response replace the rows and build a new adapter.
            page_zto = 1;
            getAnimes();

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner exists only if the AppLovin path created it.
        if(maxAdView_zto != null) maxAdView_zto.destroy();
    }

    /**
     * Handles banner load results; the other callbacks do nothing.
     */
    public class  BannerListener implements MaxAdViewAdListener {
        @Override public void onAdLoaded( final MaxAd ad )
        {
            // Both the ad view and its container are made visible when the ad loads.
            maxAdView_zto.setVisibility(View.VISIBLE);
            bannerAnimesRoot_zto.setVisibility(View.VISIBLE);
            // Reveals the list only if the data response has already come back. Otherwise the
            // response handler reveals it itself.
            if(done_zto)ShowUI();
        }
        @Override public void onAdLoadFailed( final String adUnitId, final MaxError error ) {
            // A failed banner also reveals the list, under the same done_zto condition.
            if(done_zto)ShowUI();
        }
        @Override public void onAdDisplayFailed( final MaxAd ad, final MaxError error ) { }
        @Override public void onAdClicked(final MaxAd ad ) { }
        @Override public void onAdDisplayed(final MaxAd ad ) { }
        @Override public void onAdHidden(final MaxAd ad ) { }
        @Override public void onAdExpanded(final MaxAd ad ) { }
        @Override public void onAdCollapsed(final MaxAd ad ) { }
    }

}
