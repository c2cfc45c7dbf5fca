/*
 * Plays a video page full screen in landscape inside a WebView, and may show an interstitial ad
 * when the user leaves with Back. onCreate reads the "network" setting and starts either the
 * Tapdaq or the AppLovin MAX SDK, which then preloads an ad whose unit comes from
 * HandlerZTO.getAdModel. The same network string later picks the branch in onBackPressed. Back
 * raises the shared attempt count, and once attempt reaches counter and an ad is ready, it shows
 * the ad and resets the count. The ad listeners finish the activity when the ad closes, and every
 * other path finishes at once. A Timer keeps re-hiding the system bars until onDestroy cancels it.
 */
package zoro.hd.to.watch.anime.online.ui_zto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListener;

import java.util.Timer;
import java.util.TimerTask;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;

public class WebPlayerZTO extends AppCompatActivity {

    private WebView webview;
    private SharedPreferences settings;
    /**
     * Tapdaq ad settings, assigned only on the Tapdaq path in InitTapdaq, so it is null whenever
     * another network was chosen.
     */
    private AdItemZTO tapdaq_video_i;
    /**
     * AppLovin ad settings, read under the key "applovin_dubbed_i" and assigned only on the
     * AppLovin path.
     */
    private AdItemZTO applovin_video_i;
    private Activity activity;
    /**
     * Read once in onCreate. A substring test on it chooses the ad SDK both at start-up and on
     * Back, with "tapdaq" tested before "applovin".
     */
    private String network;
    /**
     * Created only inside the MAX initialisation callback, so it can still be null when Back is
     * pressed early.
     */
    private MaxInterstitialAd maxInterstitialAd;
    /**
     * Repeating task started by HideTheNavMenuBar; onDestroy cancels it.
     */
    private Timer timer;

    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideTheNavMenuBar();
        setContentView(R.layout.player_ac_zto);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        
        activity = this;
        settings = getSharedPreferences("settings",MODE_PRIVATE);
        // When the key is unset the default is "fg", which contains neither "tapdaq" nor
        // "applovin", so no SDK starts and Back simply finishes.
        network = settings.getString("network","fg");

        // The test uses contains, not equals, so any value that includes "tapdaq" selects Tapdaq
        // even if it also includes "applovin".
        if(network.contains("tapdaq")){
            InitTapdaq();
        }
        else if(network.contains("applovin")){
            InitApplovinMax();
        }

        webview = findViewById(R.id.webView);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                if (request.equals("popupURL")) {
                    return false;
                }

                // Returning true cancels the navigation in this WebView. The page passed to
                // loadUrl below is loaded directly and does not go through this check.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // Enabled before loadUrl so that scripts run on the first page.
        webview.getSettings().setJavaScriptEnabled(true);

        // Without a "src" extra nothing is loaded and the WebView stays blank.
        if (getIntent().hasExtra("src")) {
            String url = getIntent().getExtras().getString("src");
            webview.loadUrl(url);
        }
    }


    /**
     * If the Tapdaq ad item is active, initialises the SDK with the app_id and client_key
     * settings, or with the default strings when those keys are missing. Consent is set to true
     * and age-restricted to false on the config before initialize is called.
     */
    private void InitTapdaq() {

        tapdaq_video_i = HandlerZTO.getAdModel(activity,"tapdaq_video_i");
        if (tapdaq_video_i.isActive()) {
            //Initialise Tapdaq
            SharedPreferences preferences = activity.getSharedPreferences("settings",MODE_PRIVATE);
            String appId = preferences.getString("app_id", "app_id");
            String clientKey = preferences.getString("client_key", "client_key");
            TapdaqConfig config = Tapdaq.getInstance().config();

            config.setConsentStatus(STATUS.TRUE);
            config.setAgeRestrictedUserStatus(STATUS.FALSE);
            // Initialisation is asynchronous; the video is loaded in TapdaqInitListener once it
            // completes, not here.
            Tapdaq.getInstance().initialize(activity, appId, clientKey, config, new TapdaqInitListener());

        }

    }

    /**
     * Preloads the video as soon as the SDK is ready, so isVideoReady can be true by the time Back
     * is pressed. Passing a null listener means load results are not observed.
     */
    private class TapdaqInitListener extends TMInitListener {
        public void didInitialise() {
            super.didInitialise();
            //Pre Load the Interstitial on init
            if (tapdaq_video_i.isActive()){
                Tapdaq.getInstance().loadVideo(activity, tapdaq_video_i.getValue(), null);
            }
        }
    }

    /**
     * When the ad item is active, sets MAX as the mediation provider and the privacy flags before
     * initializeSdk. The interstitial is then created and loaded in the completion callback.
     */
    private void InitApplovinMax(){
        applovin_video_i = HandlerZTO.getAdModel(activity,"applovin_dubbed_i");
        if (applovin_video_i.isActive()) {
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinPrivacySettings.setHasUserConsent(true, activity);

            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
           
            AppLovinPrivacySettings.setDoNotSell(false, activity);
           
            AppLovinSdk.initializeSdk(activity, configuration -> {
                if(applovin_video_i.isActive()){
                    maxInterstitialAd = new MaxInterstitialAd(applovin_video_i.getValue(),activity);
                    maxInterstitialAd.setListener(new MaxInterListener());
                    maxInterstitialAd.loadAd();
                }

            });
        }
    }

    /**
     * Stops the repeating timer and releases the MAX ad before tearing down the WebView. webview
     * is set to null afterwards, so nothing can use it after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        if (maxInterstitialAd != null) maxInterstitialAd.destroy();
        webview.clearHistory();

        // NOTE: clears RAM cache, if you pass true, it will also clear the disk cache.
        // Probably not a great idea to pass true if you have other WebViews still alive.
        webview.clearCache(true);

        webview.destroy();
        webview = null;
    }

    /**
     * IncreaseCounter runs first, then attempt and counter are read back. Its apply() updates the
     * in-memory preferences at once, so the new value is seen here. Example: with counter 3 and
     * attempt 2, IncreaseCounter makes attempt 3; 3 >= 3, so the ad is shown and ResetCounter sets
     * attempt to 0. With counter 0, an ad shows on every Back that finds one ready.
     */
    @Override
    public void onBackPressed(){
        HandlerZTO.IncreaseCounter(activity);
        int attempt = settings.getInt("attempt", 0);
        int counter = settings.getInt("counter", 0);
        //Show tapdaq Interstitial
        if(network.contains("tapdaq")) {
            if(tapdaq_video_i!= null && Tapdaq.getInstance().isVideoReady(activity, tapdaq_video_i.getValue())){
                if (attempt >= counter) {
                    // The activity is not finished here; TapdaqInterListener.didClose finishes it
                    // after the ad closes.
                    Tapdaq.getInstance().showVideo(activity, tapdaq_video_i.getValue(),new TapdaqInterListener());
                    HandlerZTO.ResetCounter(activity);
                }
                else{
                    finish();
                }
            }
            else{
                finish();
            }
        }
        else if(network.contains("applovin")) {
            if(applovin_video_i!= null && maxInterstitialAd!=null && applovin_video_i.isActive()){
                if (maxInterstitialAd.isReady()) {
                    if (attempt >= counter) {
                        // A fresh MaxInterListener is set before showAd, so hiding the ad or
                        // failing to display it finishes the activity.
                        maxInterstitialAd.setListener(new MaxInterListener());
                        maxInterstitialAd.showAd();
                        HandlerZTO.ResetCounter(activity);
                    }
                    else{
                        finish();
                    }
                }
                else{
                    finish();
                }
            }
            else{
                finish();
            }
        }
        else{
            finish();
        }
    }

    /**
     * Finishes the player once the Tapdaq video is closed, which completes the Back press that
     * showed it.
     */
    private class TapdaqInterListener extends TMAdListener {

        @Override
        public void didClose() {
            super.didClose();
            finish();
        }
    }

    /**
     * An ad that is hidden or fails to show finishes the player; load failures leave it as it is.
     */
    public class MaxInterListener implements MaxAdListener {


        @Override
        public void onAdLoaded(MaxAd ad) {

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdHidden(MaxAd ad) {
            finish();
        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            onAdHidden(ad);
        }
    }

    /**
     * Reapplies the flags every 2 ms after a 1 ms delay, so bars the system reveals are hidden
     * again almost at once. Each call, from onCreate and every onResume, replaces the Timer of the
     * call before; onDestroy cancels the last.
     */
    public void HideTheNavMenuBar() {

        View decorView = getWindow().getDecorView();
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the view update is posted to the
                // UI thread.
                runOnUiThread(() -> decorView
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                // Hide the nav bar and status bar
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN));
            }
        }, 1, 2);

    }

    @Override
    protected void onResume() {
        super.onResume();
        HideTheNavMenuBar();
    }
}
