/*
 * Shows the user's bookmarked anime, read from the local "favs" SQLite table, in a vertical list,
 * and sets up ads for the network named in the "settings" preferences. onCreateView first binds
 * the views and reads the settings, which also fills the network field that the branch after it
 * tests. The bookmarks are read and shown in a task posted after a stored delay, and only then is
 * the spinner hidden. ShowUI can run several times: from that task and from each banner load
 * result. The ad models loaded during setup are passed to the list adapter.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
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

import java.util.ArrayList;
import java.util.List;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.adapters_zto.AnimeDBCustomAdapterZto;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.FavoriteItemZTO;
import zoro.hd.to.watch.anime.online.utils_zto.FavDBMZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;

public class BookmarkedFgZTO extends Fragment {

    private RecyclerView rv_favorised_animes;
    private LinearLayout empty_favorised_animes, bookmarkedRoot;
    private ProgressBar load_favorised_animes;
    private Activity activity;
    private FavDBMZTO favDBMZTO;
    /**
     * Ad settings from HandlerZTO; each stays null unless the matching network's setup method
     * runs.
     */
    private AdItemZTO tapdaq_bookmarked_i, applovin_bookmarked_i, applovin_bookmarked_b;
    private FrameLayout bannerBookmarkedRoot;
    /**
     * Holds the "network" setting; the default "fg" matches neither branch in onCreateView, so no
     * ads are set up.
     */
    private String network;
    private MaxAdView maxAdView;
    /**
     * Starts empty so that a ShowUI call before the bookmarks are read shows the empty view rather
     * than failing.
     */
    private List<FavoriteItemZTO> animes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bookmark_fg_zto,container,false);

        // Must run before the check below, because it is what sets network.
        InitFavorisedVariables(root);

        // A substring test, so a value such as "tapdaq_x" still picks Tapdaq.
        if (network.contains("tapdaq"))
        {
            InitTapdaq();
        }
        else if (network.contains("applovin"))
        {
            InitApplovinMax();
        }

        return root;
    }

    private void InitFavorisedVariables(View root)
    {
        activity = getActivity();

        load_favorised_animes        = root.findViewById(R.id.load_favorised_animes);
        empty_favorised_animes       = root.findViewById(R.id.empty_favorised_animes);
        bannerBookmarkedRoot = root.findViewById(R.id.bannerBookmarkedRoot);
        bookmarkedRoot = root.findViewById(R.id.bookmarkedRoot);
        rv_favorised_animes          = root.findViewById(R.id.rv_favorised_animes);
        rv_favorised_animes.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rv_favorised_animes.setAdapter(null);

        rv_favorised_animes.setAdapter(null);
        rv_favorised_animes.setHasFixedSize(true);
        rv_favorised_animes.setItemViewCacheSize(20);

        rv_favorised_animes.setDrawingCacheEnabled(true);
        rv_favorised_animes.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        favDBMZTO = new FavDBMZTO(activity);

        SharedPreferences sharedPreference = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Read here so that onCreateView can choose the ad network as soon as this method returns.
        network = sharedPreference.getString("network","fg");
        // Load the bookmarks after the configured delay
        new Handler().postDelayed(() -> {
            animes = getAnimes();
            // The post runs only after onCreateView has returned, even with a zero delay, so the
            // ad model fields for the chosen network are already set here.
            ShowUI();

            // With the default delay of 0 the list appears on the next pass of the main loop.
            load_favorised_animes.setVisibility(View.GONE);

        }, sharedPreference.getInt("timer",0));
    }

    private void ShowUI()
    {
        // Builds a new adapter on every call, so a later call replaces the list's adapter.
        if(animes.size() > 0)
        {
            AnimeDBCustomAdapterZto animeCustomAdapter = new AnimeDBCustomAdapterZto(activity, animes,
                    tapdaq_bookmarked_i, applovin_bookmarked_i, network);

            rv_favorised_animes.setAdapter(animeCustomAdapter);
            bookmarkedRoot.setVisibility(View.VISIBLE);
            // An earlier call, before the bookmarks were read, may have shown the empty view.
            empty_favorised_animes.setVisibility(View.GONE);
        }
        else
        {
            // bookmarkedRoot is not hidden here, so it keeps whatever visibility it had before.
            empty_favorised_animes.setVisibility(View.VISIBLE);
        }

    }

    private void InitTapdaq() {
        // Everything else in the Tapdaq setup is skipped when this ad is not active.
        tapdaq_bookmarked_i = HandlerZTO.getAdModel(activity,"tapdaq_bookmarked_i");
        if (tapdaq_bookmarked_i.isActive())
        {
            SharedPreferences sharedPreference = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // These defaults are placeholder strings, not real keys, and are used only if settings
            // lacks them.
            String app_id = sharedPreference.getString("app_id", "app_id");
            String client_key = sharedPreference.getString("client_key", "client_key");

            TapdaqConfig config = Tapdaq.getInstance().config();

            // User's age restriction status. Set to one of STATUS.TRUE, STATUS.FALSE, STATUS.UNKNOWN.
            config.setAgeRestrictedUserStatus(STATUS.FALSE);

            // User's consent status. Set to one of STATUS.TRUE, STATUS.FALSE, STATUS.UNKNOWN.
            config.setConsentStatus(STATUS.TRUE);


            // Loading starts only in TapdaqInitListener, once the SDK reports that it is ready.
            Tapdaq.getInstance().initialize(activity, app_id, client_key, config, new TapdaqInitListener());
        }

    }

    public class TapdaqInitListener extends TMInitListener {
        @Override
        public void didInitialise() {

            super.didInitialise();

            if (tapdaq_bookmarked_i.isActive())
            {
                // Passes no listener, so nothing in this fragment hears the load result.
                Tapdaq.getInstance().loadVideo(activity, tapdaq_bookmarked_i.getValue(),
                        null
                );
            }
        }
    }

    private void InitApplovinMax()
    {
        applovin_bookmarked_i = HandlerZTO.getAdModel(activity,"applovin_bookmarked_i");
        applovin_bookmarked_b = HandlerZTO.getAdModel(activity,"applovin_bookmarked_b");
        // The SDK is started if either ad is active; only the banner is created in this fragment.
        if (applovin_bookmarked_i.isActive() || applovin_bookmarked_b.isActive())
        {
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinPrivacySettings.setHasUserConsent(true, activity);
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
            AppLovinPrivacySettings.setDoNotSell(false, activity);
            AppLovinSdk.initializeSdk(activity, (AppLovinSdk.SdkInitializationListener) configuration -> {

                // Created inside the init callback so the banner is requested only once the SDK is
                // ready.
                // The fragment may have gone before the SDK finished starting.
                if (applovin_bookmarked_b.isActive() && isAdded())
                {
                    maxAdView = new MaxAdView( applovin_bookmarked_b.getValue(), activity );
                    maxAdView.setListener(new BannerListener());

                    // Stretch to the width of the screen for banners to be fully functional
                    int width = ViewGroup.LayoutParams.MATCH_PARENT;

                    // The height comes from a dimension resource in pixels, so it scales with
                    // screen density.
                    int heightPx = getResources().getDimensionPixelSize( R.dimen.banner_height );

                    maxAdView.setLayoutParams( new FrameLayout.LayoutParams(width, heightPx));


                    // The banner is added before loading; BannerListener makes it and its
                    // container visible on success.
                    bannerBookmarkedRoot.addView( maxAdView );

                    // Load the ad
                    maxAdView.loadAd();
                }

            });
        }
    }

    public class BannerListener implements MaxAdViewAdListener
    {
        @Override
        public void onAdLoaded(MaxAd ad)
        {
            // Showing the list again here means the bookmarks appear even if they had been waiting
            // on the banner.
            maxAdView.setVisibility( View.VISIBLE );
            bannerBookmarkedRoot.setVisibility( View.VISIBLE );
            ShowUI();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {}

        @Override
        public void onAdCollapsed(MaxAd ad) {}

        @Override
        public void onAdHidden(MaxAd ad) {}

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error)
        {
            // A failed banner still triggers ShowUI, so the list does not depend on the ad.
            ShowUI();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {}

        @Override
        public void onAdClicked(MaxAd ad) {}

        @Override
        public void onAdExpanded(MaxAd ad) {}
    }

    /**
     * Reads every row with no filter or sort order, so rows come back in whatever order SQLite
     * returns them; an empty table gives an empty list.
     */
    private List<FavoriteItemZTO> getAnimes() {
        List<FavoriteItemZTO> animes = new ArrayList<>();

        SQLiteDatabase db = favDBMZTO.getReadableDatabase();

        Cursor cursor = db.query(
                "favs",
                null, null, null, null, null, null);

        while(cursor.moveToNext()) {
            // getColumnIndexOrThrow throws if the table lacks any of these columns.
            int id = cursor.getInt(
                    cursor.getColumnIndexOrThrow("id"));
            String name = cursor.getString(
                    cursor.getColumnIndexOrThrow("name"));
            String full_slug = cursor.getString(
                    cursor.getColumnIndexOrThrow("full_slug"));
            String poster = cursor.getString(
                    cursor.getColumnIndexOrThrow("poster"));
            String type = cursor.getString(
                    cursor.getColumnIndexOrThrow("type"));
            String status = cursor.getString(
                    cursor.getColumnIndexOrThrow("status"));
            String start_airing = cursor.getString(
                    cursor.getColumnIndexOrThrow("start_airing"));

            FavoriteItemZTO favoriteItem = new FavoriteItemZTO(id, name, full_slug, poster, type, status, start_airing);
            animes.add(favoriteItem);
        }
        cursor.close();
        return animes;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner exists only if the AppLovin path created it, so it is null otherwise.
        if (maxAdView != null) maxAdView.destroy();
    }

}
