/*
 * Shows a three-column grid of anime filtered by one genre, year, status or type value taken from
 * the launching intent, and loads further pages from the API as the user scrolls to the bottom.
 * onCreate reads the stored settings, starts the Tapdaq or AppLovin SDK depending on the stored
 * network string, then calls one fetch method and attaches the scroll listener that repeats it.
 * All four fetch methods share page, data_items, is_loading, is_end and one adapter: the first
 * good response builds the adapter and later ones append to it. The spinner gives way to the
 * content once a response has arrived, either after the stored timer or when a banner callback
 * finds done already set.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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

public class TaxonomyAcZTO extends AppCompatActivity {

    private Activity activity;
    private LinearLayout taxonomy_root;
    private RecyclerView taxonomy_rv;
    private ProgressBar taxonomy_loading;
    /**
     * Holds the most recent request only; each fetch overwrites it, and onDestroy cancels whatever
     * it holds.
     */
    private Call<AnimesModelZTO> call_taxonomy;
    private SharedPreferences settings;
    /**
     * Next page number to request. It becomes 2 after the first response, then follows the page
     * number the server reports.
     */
    private int page = 1;
    /**
     * Filled in place after the adapter is built from it, so every append is reported with
     * notifyItemRangeInserted rather than by building a new adapter.
     */
    private final List<AnimesItemZTO> data_items = new ArrayList<>();
    private AnimesCAdapterZto animesCAdapterZto;
    /**
     * Set once a response has a null body or a status other than 200; nothing resets it, so the
     * scroll listener stops requesting pages for the rest of this screen.
     */
    private boolean is_end = false;
    /**
     * True while a page request is out, so a second stop at the bottom does not ask for the same
     * page again.
     */
    private boolean is_loading = false;

    /* Ads Manager */
    private String network;
    /**
     * These ad items stay null unless their network's init method ran, and they are passed to the
     * adapter as they are.
     */
    private AdItemZTO tapdaq_taxonomy_i;
    private FrameLayout taxonomyBannerRoot;
    private AdItemZTO applovin_taxonomy_i, applovin_taxonomy_b;
    /**
     * Set after each handled response so that a banner callback arriving later can reveal the
     * content as well.
     */
    private boolean done = false;
    /**
     * Created only inside the AppLovin init callback when the banner item is active; onDestroy
     * checks it for null for that reason.
     */
    private MaxAdView maxAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taxonomy_ac_zto);

        InitVariables();

        // The default network value "fg" contains neither name, so with no stored network no ad
        // SDK is started.
        if (network.contains("tapdaq")) {
            InitTapdaq();
        } else if (network.contains("applovin")) {
            InitApplovinMax();
        }

        // Exactly one taxonomy is used, checked in this order. The fetch comes first so page 1 is
        // requested before any scroll event can fire. With none of the four extras, only the
        // connection toast appears and the spinner stays up.
        if (getIntent().hasExtra("genre_id")) {
            int id = getIntent().getExtras().getInt("genre_id");
            getAnimesByGenre(id);
            onScrollReachBottomGenres(id);
        } else if (getIntent().hasExtra("year")) {
            int id = getIntent().getExtras().getInt("year");
            getAnimesByYear(id);
            onScrollReachBottomReleasedDate(id);
        } else if (getIntent().hasExtra("status_id")) {
            int id = getIntent().getExtras().getInt("status_id");
            getAnimesByStatus(id);
            onScrollReachBottomStatus(id);
        } else if (getIntent().hasExtra("type_id")) {
            int id = getIntent().getExtras().getInt("type_id");
            getAnimesByType(id);
            onScrollReachBottomType(id);
        } else
            Toast.makeText(getApplicationContext(),R.string.check_connection,Toast.LENGTH_LONG).show();
    }

    @SuppressLint({"SetTextI18n","WrongConstant"})
    private void InitVariables() {
        activity = this;

        // The toolbar must be set as the support action bar before getSupportActionBar can return
        // it; the up arrow is replaced by a close icon and handled in onOptionsItemSelected.
        setSupportActionBar(findViewById(R.id.taxonomy_toolbar));
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.close_ic_zto);

        // getExtras is dereferenced without a check, so this screen expects to be launched with
        // extras that include "name".
        String name = getIntent().getExtras().getString("name");
        getSupportActionBar().setTitle(name);

        taxonomy_loading = findViewById(R.id.taxonomy_loading);
        taxonomy_root = findViewById(R.id.taxonomy_root);

        taxonomy_rv = findViewById(R.id.taxonomy_rv);
        taxonomy_rv.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        // No adapter is set until the first page arrives; the fetch callbacks create it.
        taxonomy_rv.setAdapter(null);
        taxonomy_rv.setHasFixedSize(true);
        taxonomy_rv.setItemViewCacheSize(20);
        taxonomy_rv.setDrawingCacheEnabled(true);
        taxonomy_rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        taxonomyBannerRoot = findViewById(R.id.taxonomyBannerRoot);

        settings = activity.getSharedPreferences("settings",MODE_PRIVATE);
        // Read once here; later responses read the "timer" delay from the same settings object.
        network = settings.getString("network","fg");
    }


    private void InitTapdaq() {
        // The interstitial item decides everything here: if it is inactive, Tapdaq is never
        // initialised and no video is loaded.
        tapdaq_taxonomy_i = HandlerZTO.getAdModel(activity,"tapdaq_taxonomy_i");
        if (tapdaq_taxonomy_i.isActive()) {
            SharedPreferences preferences = activity.getSharedPreferences("settings",MODE_PRIVATE);
            // The app id and client key come from the shared "settings" store, falling back to the
            // literal key names when they are missing.
            String app_id = preferences.getString("app_id","app_id");
            String client_key = preferences.getString("client_key","client_key");
            TapdaqConfig config = Tapdaq.getInstance().config();
            // Consent and age flags are written into the config before initialize so the SDK
            // starts with them.
            config.setConsentStatus(STATUS.TRUE);
            config.setAgeRestrictedUserStatus(STATUS.FALSE);
            Tapdaq.getInstance().initialize(activity, app_id, client_key, config, new TapdaqInitListener() );
        }
    }

    private void InitApplovinMax () {
        // Both items are read even if only one is active, so the interstitial item can still reach
        // the adapter when only the banner is on.
        applovin_taxonomy_i = HandlerZTO.getAdModel(activity,"applovin_taxonomy_i");
        applovin_taxonomy_b = HandlerZTO.getAdModel(activity,"applovin_taxonomy_b");

        if (applovin_taxonomy_i.isActive() || applovin_taxonomy_b.isActive()) {

            // The mediation provider and privacy flags are set before initializeSdk so they apply
            // from the first request.
            AppLovinSdk.getInstance(activity).setMediationProvider("max");

            AppLovinPrivacySettings.setHasUserConsent(true,activity);// GDRP
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false,activity);
            AppLovinPrivacySettings.setDoNotSell(false,activity);

            // The banner is built only inside this callback, after the SDK reports it is
            // initialised, so it may appear after the list is already shown.
            AppLovinSdk.initializeSdk(activity, configuration -> {
                // Ad Units are good for loading.

                if (applovin_taxonomy_b.isActive()) {
                    maxAdView = new MaxAdView(applovin_taxonomy_b.getValue(), activity);
                    maxAdView.setListener(new BannerListener());
                    int width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // The banner fills the width and takes its height from the banner_height
                    // dimension, as a FrameLayout child of taxonomyBannerRoot.
                    int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
                    maxAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                    taxonomyBannerRoot.addView(maxAdView);
                    maxAdView.loadAd();
                }
            });
        }
    }

    public class TapdaqInitListener extends TMInitListener{
        @Override
        public void didInitialise() {
            super.didInitialise();
            // The video is loaded with no listener once the SDK has initialised; loading any
            // earlier would go to an SDK that is not ready.
            if (tapdaq_taxonomy_i.isActive())
                Tapdaq.getInstance().loadVideo(activity,tapdaq_taxonomy_i.getValue(),null);
        }
    }

    /**
     * Only loading and load failure matter here; both reveal the content if a response has already
     * set done, and the other callbacks do nothing.
     */
    public class BannerListener implements MaxAdViewAdListener {
        @Override
        public void onAdExpanded(MaxAd ad) {
        }

        @Override
        public void onAdCollapsed( final MaxAd ad )
        {
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            // The banner and its container are made visible only after a successful load, so a
            // failed banner takes no space beyond what the layout gives the container.
            maxAdView.setVisibility( View.VISIBLE );
            taxonomyBannerRoot.setVisibility(View.VISIBLE);
            if (done)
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
            // Even when the banner fails, the content is revealed if data has already come in, so
            // the spinner does not stay behind a missing ad.
            if (done)
                ShowUI();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {

        }
    }

    /**
     * Fetches the current page of anime for one release year and merges it into the shared list.
     * Example: page starts at 1; the first response fills the list and sets page to 2; the next
     * call asks for 2, and if the server reports page 2 the items are appended and page becomes 3.
     */
    private void getAnimesByYear(int id) {
        LinksZTO links = ApiZTO.getRetrofit().create(LinksZTO.class);
        // Set before the request goes out and cleared in both callbacks, so the scroll listener
        // cannot send a second request for the same page.
        is_loading = true;
        call_taxonomy = links.getAnimesYear(id, page, "zoro.hd.to.watch.anime.online", "v1");
        call_taxonomy.enqueue(new Callback<AnimesModelZTO>() {
            @Override
            public void onResponse(Call<AnimesModelZTO> call, Response<AnimesModelZTO> response) {
                is_loading = false;
                AnimesModelZTO animesModelZTO = response.body();
                // A null body or any status other than 200 marks the list as finished.
                if (animesModelZTO != null && animesModelZTO.getStatus() == 200) {
                    // Page 1 replaces the list and builds a new adapter wired to the chosen
                    // network's ad items; page += page turns 1 into 2.
                    if (page == 1) {
                        data_items.clear();
                        data_items.addAll(animesModelZTO.getData());
                        animesCAdapterZto = new AnimesCAdapterZto(activity,data_items, tapdaq_taxonomy_i, applovin_taxonomy_i, network);
                        taxonomy_rv.setAdapter(animesCAdapterZto);
                        page += page;
                    } else {
                        int current_page = animesModelZTO.getPage();
                        // Items are appended only when the server's page matches the one asked
                        // for. Otherwise nothing is added and the next request asks for the page
                        // the server reported, for example page becomes 5 if the server answered
                        // with 5.
                        if (current_page == page) {
                            int oldSize = data_items.size();
                            data_items.addAll(animesModelZTO.getData());
                            animesCAdapterZto.notifyItemRangeInserted(oldSize, data_items.size() - oldSize);
                            page = current_page + 1;
                        } else
                            page = current_page;
                    }
                } else
                    is_end = true;

                // done and the delayed ShowUI run for a good or a bad response alike, so an empty
                // or finished list still replaces the spinner.
                done = true;
                // The delay is the stored "timer" in milliseconds, 0 when not set, so by default
                // the content shows on the next loop pass.
                new Handler().postDelayed(() -> ShowUI(),settings.getInt("timer", 0));
            }

            @Override
            public void onFailure(Call<AnimesModelZTO> call, Throwable t) {
                is_loading = false;
                // A failed request stops the spinner and says why; a cancelled one does nothing.
                if (call.isCanceled()) return;
                taxonomy_loading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.check_connection, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same page handling as the year fetch.
     */
    private void getAnimesByGenre(int id) {
        LinksZTO links = ApiZTO.getRetrofit().create(LinksZTO.class);
        is_loading = true;
        // Sends this app's package name and "v1" along with the genre id and page number.
        call_taxonomy = links.getAnimesGenre(id, page, getPackageName(), "v1");
        call_taxonomy.enqueue(new Callback<AnimesModelZTO>() {
            @Override
            public void onResponse(Call<AnimesModelZTO> call, Response<AnimesModelZTO> response) {
                is_loading = false;
                AnimesModelZTO animesModelZTO = response.body();
                if (animesModelZTO != null && animesModelZTO.getStatus() == 200) {
                    if (page == 1) {
                        data_items.clear();
                        data_items.addAll(animesModelZTO.getData());
                        animesCAdapterZto = new AnimesCAdapterZto(activity,data_items, tapdaq_taxonomy_i, applovin_taxonomy_i, network);
                        taxonomy_rv.setAdapter(animesCAdapterZto);
                        page += page;
                    } else {
                        int current_page = animesModelZTO.getPage();
                        if (current_page == page) {
                            int oldSize = data_items.size();
                            data_items.addAll(animesModelZTO.getData());
                            animesCAdapterZto.notifyItemRangeInserted(oldSize, data_items.size() - oldSize);
                            page = current_page + 1;
                        } else
                            page = current_page;
                    }
                } else
                    is_end = true;

                done = true;
                new Handler().postDelayed(() -> ShowUI(),settings.getInt("timer", 0));
            }

            @Override
            public void onFailure(Call<AnimesModelZTO> call, Throwable t) {
                is_loading = false;
                // A failed request stops the spinner and says why; a cancelled one does nothing.
                if (call.isCanceled()) return;
                taxonomy_loading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.check_connection, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches anime by status id, with the same paging and reveal steps as the year fetch.
     */
    private void getAnimesByStatus(int id) {
        LinksZTO links = ApiZTO.getRetrofit().create(LinksZTO.class);
        is_loading = true;
        call_taxonomy = links.getAnimeStatus(id, page, getPackageName(), "v1");
        call_taxonomy.enqueue(new Callback<AnimesModelZTO>() {
            @Override
            public void onResponse(Call<AnimesModelZTO> call, Response<AnimesModelZTO> response) {
                is_loading = false;
                AnimesModelZTO animesModelZTO = response.body();
                if (animesModelZTO != null && animesModelZTO.getStatus() == 200) {
                    if (page == 1) {
                        data_items.clear();
                        data_items.addAll(animesModelZTO.getData());
                        animesCAdapterZto = new AnimesCAdapterZto(activity,data_items, tapdaq_taxonomy_i, applovin_taxonomy_i, network);
                        taxonomy_rv.setAdapter(animesCAdapterZto);
                        page += page;
                    } else {
                        int current_page = animesModelZTO.getPage();
                        if (current_page == page) {
                            int oldSize = data_items.size();
                            data_items.addAll(animesModelZTO.getData());
                            animesCAdapterZto.notifyItemRangeInserted(oldSize, data_items.size() - oldSize);
                            page = current_page + 1;
                        } else
                            page = current_page;
                    }
                } else
                    is_end = true;

                done = true;
                new Handler().postDelayed(() -> ShowUI(),settings.getInt("timer", 0));
            }

            @Override
            public void onFailure(Call<AnimesModelZTO> call, Throwable t) {
                is_loading = false;
                // A failed request stops the spinner and says why; a cancelled one does nothing.
                if (call.isCanceled()) return;
                taxonomy_loading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.check_connection, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches anime by type id, with the same paging and reveal steps as the year fetch.
     */
    private void getAnimesByType(int id) {
        LinksZTO links = ApiZTO.getRetrofit().create(LinksZTO.class);
        is_loading = true;
        call_taxonomy = links.getAnimesType(id, page, getPackageName(), "v1");
        call_taxonomy.enqueue(new Callback<AnimesModelZTO>() {
            @Override
            public void onResponse(Call<AnimesModelZTO> call, Response<AnimesModelZTO> response) {
                is_loading = false;
                AnimesModelZTO animesModelZTO = response.body();
                if (animesModelZTO != null && animesModelZTO.getStatus() == 200) {
                    if (page == 1) {
                        data_items.clear();
                        data_items.addAll(animesModelZTO.getData());
                        animesCAdapterZto = new AnimesCAdapterZto(activity,data_items, tapdaq_taxonomy_i, applovin_taxonomy_i, network);
                        taxonomy_rv.setAdapter(animesCAdapterZto);
                        page += page;
                    } else {
                        int current_page = animesModelZTO.getPage();
                        if (current_page == page) {
                            int oldSize = data_items.size();
                            data_items.addAll(animesModelZTO.getData());
                            animesCAdapterZto.notifyItemRangeInserted(oldSize, data_items.size() - oldSize);
                            page = current_page + 1;
                        } else
                            page = current_page;
                    }
                } else
                    is_end = true;

                done = true;
                new Handler().postDelayed(() -> ShowUI(),settings.getInt("timer", 0));
            }

            @Override
            public void onFailure(Call<AnimesModelZTO> call, Throwable t) {
                is_loading = false;
                // A failed request stops the spinner and says why; a cancelled one does nothing.
                if (call.isCanceled()) return;
                taxonomy_loading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.check_connection, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Can run several times, from the delayed post and from banner callbacks; each run sets the
     * same two visibilities, so repeats change nothing.
     */
    private void ShowUI() {
        taxonomy_loading.setVisibility(View.GONE);
        taxonomy_root.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the next genre page each time scrolling stops with the list unable to move further
     * down and no page is loading, until is_end is set.
     */
    private void onScrollReachBottomGenres(int id) {
        taxonomy_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!is_end && !is_loading)
                        getAnimesByGenre(id);
                }
            }
        });
    }

    /**
     * Release-year counterpart of the genre listener; it waits for the list to stop at the bottom,
     * then fetches while is_end and is_loading are both false.
     */
    private void onScrollReachBottomReleasedDate(int id) {
        taxonomy_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!is_end && !is_loading)
                        getAnimesByYear(id);
                }
            }
        });
    }

    /**
     * Type counterpart of the genre listener, with the same bottom, idle, is_end and is_loading
     * checks.
     */
    private void onScrollReachBottomType(int id) {
        taxonomy_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!is_end && !is_loading)
                        getAnimesByType(id);
                }
            }
        });
    }

    /**
     * Status counterpart of the genre listener, with the same bottom, idle, is_end and is_loading
     * checks.
     */
    private void onScrollReachBottomStatus(int id) {
        taxonomy_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!is_end && !is_loading)
                        getAnimesByStatus(id);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's close icon sends android.R.id.home; the screen finishes and the item is
        // still passed to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each request is kept in call_taxonomy, so the one still out is cancelled here.
     */
    @Override
    protected void onDestroy() {
        if (call_taxonomy != null)
            call_taxonomy.cancel();
        // The banner view is destroyed before the activity itself is torn down.
        if (maxAdView != null)
            maxAdView.destroy();
        super.onDestroy();
    }
}
