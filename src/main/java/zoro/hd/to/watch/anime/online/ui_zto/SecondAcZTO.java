/*
 * A screen shown before MainAcZTO. It reads the ad network and limits from the "settings"
 * preferences and starts either Tapdaq or AppLovin MAX. It fills a vertical list either with apps
 * from the local "apps" table or with offers fetched as a JSON array. The list stays hidden behind
 * a progress bar until ShowUI runs, which happens after the "timer" delay, after an offer request
 * ends, or when the MREC banner loads or is clicked. Pressing enter shows a ready interstitial
 * once "attempt" reaches "counter". Closing that ad, or skipping it, opens MainAcZTO and finishes
 * this activity.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.adapters_zto.AppsCAdapterZto;
import zoro.hd.to.watch.anime.online.adapters_zto.OffersCAdapterZto;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AppItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.OfferItemZTO;
import zoro.hd.to.watch.anime.online.utils_zto.DBmZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;

public class SecondAcZTO extends AppCompatActivity {

    //view
    private ProgressBar second_loading;
    /**
     * Its adapter is chosen in onCreate from the "__apps" and "__offers" intent extras.
     */
    private RecyclerView rv;
    /**
     * Content container, made visible only by ShowUI.
     */
    private LinearLayout secondRoot;
    /**
     * Holder that the MREC banner view is added to once the AppLovin SDK finishes initialising.
     */
    private FrameLayout nativeSecondRoot;

    //utils
    private Activity activity;
    private SharedPreferences settings;
    /**
     * Read with the default "fg", which matches neither network, so with no stored value no ad SDK
     * starts.
     */
    private String network;
    /**
     * Set only by InitApplovinMax, so both stay null under Tapdaq; the click handler checks for
     * null before use.
     */
    private AdItemZTO applovin_second_i, applovin_second_n;
    /**
     * Created inside the SDK init callback, so it is still null if enter is pressed before
     * initialisation ends or when the interstitial unit is inactive.
     */
    private MaxInterstitialAd maxInterstitialAd;
    private AdItemZTO tapdaq_second_i;
    private RequestQueue requestQueue;
    private MaxAdView nativeMaxAdView;
    private DBmZTO dBmZTO;
    /**
     * Handed to OffersCAdapterZto while still empty; getOffers appends to it and then notifies the
     * adapter.
     */
    private final List<OfferItemZTO> offers = new ArrayList<>();
    private OffersCAdapterZto offersCAdapterZto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_ac_zto);

        // Must run first, because network, settings, rv and the other views are read below.
        Init();

        // Tapdaq is tested first, so a network value containing both names starts only Tapdaq.
        if (network.contains("tapdaq")) {
            InitTapdaq();
        } else if (network.contains("applovin")) {
            InitApplovinMax();
        }


        Button enter = findViewById(R.id.enter);
        enter.setOnClickListener(v -> {

            // HandlerZTO is called on every press, before "attempt" and "counter" are read.
            HandlerZTO.IncreaseCounter(activity);

            int attempt = settings.getInt("attempt", 0);
            int counter = settings.getInt("counter", 0);

            // An ad shows only when it is ready and attempt >= counter. For example, with counter
            // 3 and attempt 2 the press goes straight to GoToMain. With both values at their
            // default of 0, any ready ad shows.
            if (network.contains("tapdaq") && tapdaq_second_i != null && Tapdaq.getInstance().isVideoReady(activity, tapdaq_second_i.getValue()) && attempt >= counter) {
                Tapdaq.getInstance().showVideo(activity, tapdaq_second_i.getValue(), new TapdaqInterListener());
                // No GoToMain here; TapdaqInterListener.didClose navigates once the video is
                // closed.
                HandlerZTO.ResetCounter(activity);
            } else if (network.contains("applovin") && applovin_second_i != null && maxInterstitialAd != null && applovin_second_i.isActive() && maxInterstitialAd.isReady() && attempt >= counter) {
                maxInterstitialAd.showAd();
                // Navigation waits for MaxInterListener.onAdHidden.
                HandlerZTO.ResetCounter(activity);
            } else GoToMain();
        });

        //init recycler view
        if (getIntent().hasExtra("__apps") && getIntent().getBooleanExtra("__apps", false)) {
            AppsCAdapterZto appsCAdapterZto = new AppsCAdapterZto(activity, getApps());
            rv.setAdapter(appsCAdapterZto);
            // Apps come from the local table, so the "timer" delay alone decides when the list
            // appears. A timer of 0 shows it on the next pass of the message loop.
            new Handler().postDelayed(this::ShowUI, settings.getInt("timer", 0));
        } else if (getIntent().hasExtra("__offers") && getIntent().getBooleanExtra("__offers", false)) {
            // The queue is created only in this branch, which is the only caller of getOffers.
            requestQueue = Volley.newRequestQueue(this);
            SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
            // This local shadows the field; both read the same "settings" file.
            String link = settings.getString("offerslink", "https://www.google.com/");
            offersCAdapterZto = new OffersCAdapterZto(activity, offers);
            rv.setAdapter(offersCAdapterZto);
            // The adapter is attached before the request, so the response only has to add items
            // and notify.
            getOffers(link);
        }
    }

    /**
     * May run several times, from the timer, an offer response and the banner callbacks; repeating
     * it has no further effect.
     */
    private void ShowUI() {
        secondRoot.setVisibility(View.VISIBLE);
        second_loading.setVisibility(View.GONE);
    }

    /**
     * The SDK is initialised only when at least one of the two units is active. Inside the
     * completion callback, the interstitial and the banner are each created only if their own unit
     * is active.
     */
    private void InitApplovinMax() {

        applovin_second_i = HandlerZTO.getAdModel(activity, "applovin_second_i");
        applovin_second_n = HandlerZTO.getAdModel(activity, "applovin_second_n");

        if (applovin_second_i.isActive() || applovin_second_n.isActive()) {
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinPrivacySettings.setHasUserConsent(true, activity);
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
            AppLovinPrivacySettings.setDoNotSell(false, activity);
            AppLovinSdk.initializeSdk(activity, configuration -> {
                if (applovin_second_i.isActive()) {
                    maxInterstitialAd = new MaxInterstitialAd(applovin_second_i.getValue(), activity);
                    maxInterstitialAd.setListener(new MaxInterListener());
                    maxInterstitialAd.loadAd();
                }
                if (applovin_second_n.isActive()) {
                    nativeMaxAdView = new MaxAdView(applovin_second_n.getValue(), MaxAdFormat.MREC, activity);
                    nativeMaxAdView.setListener(new NativeListener());
                    // The banner is fixed at 300x250 dp, converted to pixels for the layout
                    // params.
                    int heightPx = AppLovinSdkUtils.dpToPx(activity, 250);
                    nativeMaxAdView.setLayoutParams(new FrameLayout.LayoutParams(AppLovinSdkUtils.dpToPx(activity, 300), heightPx));
                    // The view is added before loading; NativeListener.onAdLoaded makes it
                    // visible.
                    nativeSecondRoot.addView(nativeMaxAdView);
                    nativeMaxAdView.loadAd();
                }
            });
        }
    }

    /**
     * With finish(), this screen leaves the back stack, so Back from the main screen does not
     * return here.
     */
    private void GoToMain() {
        Intent intent = new Intent(getApplicationContext(), MainAcZTO.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void Init() {
        activity = this;
        dBmZTO = new DBmZTO(this);
        secondRoot = findViewById(R.id.secondRoot);
        nativeSecondRoot = findViewById(R.id.nativeSecondRoot);
        second_loading = findViewById(R.id.second_loading);
        rv = findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        settings = activity.getSharedPreferences("settings", MODE_PRIVATE);
        network = settings.getString("network", "fg");
    }

    /**
     * The video is not loaded here; loading waits for TapdaqInitListener.didInitialise. The
     * credentials fall back to the literal strings "app_id" and "client_key" when none are stored.
     */
    private void InitTapdaq() {
        tapdaq_second_i = HandlerZTO.getAdModel(activity, "tapdaq_second_i");
        if (tapdaq_second_i.isActive()) {

            SharedPreferences settings = activity.getSharedPreferences("settings", MODE_PRIVATE);
            String appId = settings.getString("app_id", "app_id");
            String clientKey = settings.getString("client_key", "client_key");

            TapdaqConfig config = Tapdaq.getInstance().config();
            config.setConsentStatus(STATUS.TRUE);
            config.setAgeRestrictedUserStatus(STATUS.FALSE);

            Tapdaq.getInstance().initialize(activity, appId, clientKey, config, new TapdaqInitListener());
        }
    }

    /**
     * Every element needs "name", "anchor", "network_icon" and "url". A missing key ends the list
     * there, and the items already added are shown. A request error shows the screen without
     * offers.
     */
    private void getOffers(String link) {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, link, null, response -> {
            try {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject object = response.getJSONObject(i);
                    String title = object.getString("name");
                    String subtitle = object.getString("anchor");
                    String icon = object.getString("network_icon");
                    String offer = object.getString("url");
                    offers.add(new OfferItemZTO(title, subtitle, icon, offer));
                }
                // The "timer" delay applies only after a fully parsed response.
                new Handler().postDelayed(() -> {
                    offersCAdapterZto.notifyDataSetChanged();
                    ShowUI();
                }, settings.getInt("timer", 0));
            } catch (Exception ignored) {
                offersCAdapterZto.notifyDataSetChanged();
                ShowUI();
            }
        }, error -> ShowUI());
        requestQueue.add(request);
    }

    /**
     * Reads every row of "apps" with no filter or ordering and returns an empty list when the
     * table is empty. Columns are looked up by name, so a missing column throws.
     */
    private List<AppItemZTO> getApps() {
        List<AppItemZTO> apps = new ArrayList<>();
        Cursor cursor = dBmZTO.getReadableDatabase().query("apps", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String subtitle = cursor.getString(cursor.getColumnIndexOrThrow("subtitle"));
            String icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            apps.add(new AppItemZTO(id, title, subtitle, icon, link));
        }
        cursor.close();
        return apps;
    }

    /**
     * Loads the video only after Tapdaq reports initialisation, using the unit from
     * tapdaq_second_i.
     */
    public class TapdaqInitListener extends TMInitListener {
        @Override
        public void didInitialise() {
            super.didInitialise();
            if (tapdaq_second_i.isActive())
                Tapdaq.getInstance().loadVideo(activity, tapdaq_second_i.getValue(), null);
        }
    }

    /**
     * Only closing the video navigates to MainAcZTO.
     */
    private class TapdaqInterListener extends TMAdListener {
        @Override
        public void didClose() {
            super.didClose();
            GoToMain();
        }
    }

    /**
     * Only onAdHidden acts: it leaves for MainAcZTO after the user dismisses the interstitial.
     */
    private class MaxInterListener implements MaxAdListener {

        @Override
        public void onAdLoaded(MaxAd ad) {

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdHidden(MaxAd ad) {
            GoToMain();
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
    }

    @Override
    protected void onDestroy() {
        // Both ad objects are destroyed before super.onDestroy; either may be null if its unit was
        // inactive or the SDK never finished initialising.
        if (nativeMaxAdView != null) nativeMaxAdView.destroy();
        if (maxInterstitialAd != null) maxInterstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * A loaded or clicked banner reveals the list at once, without waiting for the "timer" delay.
     */
    public class NativeListener implements MaxAdViewAdListener {

        @Override
        public void onAdLoaded(MaxAd ad) {
            nativeMaxAdView.setVisibility(View.VISIBLE);
            ShowUI();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdHidden(MaxAd ad) {

        }

        @Override
        public void onAdClicked(MaxAd ad) {
            ShowUI();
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
}
