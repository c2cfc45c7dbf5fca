/*
 * Shows a list of streaming servers, one row per HostItemZTO, with the label "Server <name>" and a
 * choose button. Each tap calls HandlerZTO.IncreaseCounter, then reads the "attempt" and "counter"
 * ints from the private "settings" preferences. If attempt has reached counter and an interstitial
 * from a network named in the network string is ready, that ad is shown first. Its listener opens
 * the player once the ad closes; otherwise the player opens at once. LoadServer shows a progress
 * dialog, waits one second, starts the web or direct player activity, then dismisses the dialog.
 */
package zoro.hd.to.watch.anime.online.adapters_zto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.safedk.android.utils.Logger;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.listeners.TMAdListener;

import java.util.List;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.HostItemZTO;
import zoro.hd.to.watch.anime.online.ui_zto.DirectPlayerZTO;
import zoro.hd.to.watch.anime.online.ui_zto.WebPlayerZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;

public class ServersCAdapterZto extends RecyclerView.Adapter<ServersCAdapterZto.ViewHolder>{

    private final Activity activity;
    private final List<HostItemZTO> data_items;
    private final String title, network;
    private final AdItemZTO tapdaq, applovin;
    /**
     * Stays null unless the constructor's AppLovin condition holds, and the click handler checks
     * for that.
     */
    private MaxInterstitialAd maxInterstitialAd;
    private final SharedPreferences settings;
    /**
     * Kept as a field so the delayed launch runnable can dismiss the dialog that LoadServer
     * opened.
     */
    private ProgressDialog load;

    public ServersCAdapterZto(Activity activity, List<HostItemZTO> data_items, String title, AdItemZTO tapdaq, AdItemZTO applovin, String network){
        this.activity = activity;
        this.data_items = data_items;
        this.title = title;
        this.tapdaq = tapdaq;
        this.applovin = applovin;
        this.network = network;
        settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // Builds and preloads the AppLovin interstitial only when the network string contains
        // "applovin" and the ad item is active, so an ad can be ready before the first tap.
        if (network.contains("applovin") && applovin.isActive()) {
            maxInterstitialAd = new MaxInterstitialAd(applovin.getValue(), activity);
            maxInterstitialAd.loadAd();
        }
    }

    @NonNull
    @Override
    public ServersCAdapterZto.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(activity).inflate(R.layout.host_itm_zto, parent, false);
        return new ServersCAdapterZto.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull ServersCAdapterZto.ViewHolder viewHolder, int i){
        final HostItemZTO host = data_items.get(i);
           viewHolder.episode_host_servername.setText("Server "+ host.getName());
           // isWeb returns a Boolean that is unboxed here, so each host must carry a non-null web
           // flag or binding throws a NullPointerException.
           final boolean is_web = host.isWeb();
           final String src = host.getSrc();
           final String hs = host.getHs();

           viewHolder.episode_host_choose.setOnClickListener(v -> {
            HandlerZTO.IncreaseCounter(activity);
            // Both values are read inside the listener, so each tap sees the preferences as they
            // stand after IncreaseCounter has run.
            int attempt = settings.getInt("attempt", 0);
            int counter = settings.getInt("counter", 0);

            // Tapdaq is tried before AppLovin, so with a network string such as "tapdaq,applovin"
            // and both ads ready, only the Tapdaq video is shown.
            if (network.contains("tapdaq")) {
                if (tapdaq != null) {
                    // The ad gate is attempt >= counter: with attempt 3 and counter 3 the video
                    // shows, and with attempt 2 and counter 3 the tap falls through to the next
                    // check.
                    if (Tapdaq.getInstance().isVideoReady(activity, tapdaq.getValue()) && attempt >= counter) {
                        Tapdaq.getInstance().showVideo(activity, tapdaq.getValue(), new TapdaqInterListener(is_web, src, hs));
                        HandlerZTO.ResetCounter(activity);
                        // Returning skips LoadServer here; TapdaqInterListener.didClose opens the
                        // player after the video ends.
                        return;
                    }
                }
            }

            if (network.contains("applovin")) {
                if (applovin != null) {
                    if (maxInterstitialAd != null) {
                        if (applovin.isActive() && maxInterstitialAd.isReady() && attempt >= counter) {
                            // A new listener is set on every show so that the close callback opens
                            // this row's host, not the host of an earlier tap.
                            maxInterstitialAd.setListener(new MaxInterListener(is_web, src, hs));
                            maxInterstitialAd.showAd();
                            HandlerZTO.ResetCounter(activity);
                            return;
                        }
                    }
                }
            }

            // Reached when no ad was shown, either because no network matched, no ad was ready, or
            // attempt was below counter.
            LoadServer(is_web, src, hs);
        });
    }

    @SuppressLint("SetTextI18n")
    private void LoadServer(boolean is_web, String src, String hs) {
        // The dialog is indeterminate and stays up until the delayed launch in WebPlayer or
        // DirecPlayer dismisses it.
        load = ProgressDialog.show(activity, "", "Please wait...",true);

        if (is_web) {
            WebPlayer(src);
        }else{
            DirecPlayer(src, hs);
        }
    }

    /**
     * Waits 1000 ms on a Handler bound to the calling thread's Looper, then starts WebPlayerZTO
     * with the src and the adapter's title.
     */
    private void WebPlayer(String src) {
           new Handler().postDelayed(() -> {
               Intent i = new Intent(activity.getApplicationContext(), WebPlayerZTO.class);
               i.putExtra("src", src);
               i.putExtra("title", title);
               // The intent is built from the application context and starts the player in a new
               // task.
               i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               safedk_Activity_startActivity(activity, i);
               load.dismiss();
           }, 1000);
    }

    /**
     * Same delayed launch as WebPlayer, but it starts DirectPlayerZTO and passes hs in place of
     * the title.
     */
    private void DirecPlayer(String src, String hs) {
        new Handler().postDelayed(() -> {
            Intent i = new Intent(activity.getApplicationContext(), DirectPlayerZTO.class);
            i.putExtra("src", src);
            i.putExtra("hs", hs);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedk_Activity_startActivity(activity, i);
            load.dismiss();
        }, 1000);
    }

    /**
     * Carries one host's values so the AppLovin callbacks can open that host's player. Only
     * onAdHidden and onAdDisplayFailed act; the other callbacks are empty.
     */
    private class MaxInterListener implements MaxAdListener {

        private final boolean is_web;
        private final String src;
        private final String hs;

        public MaxInterListener(boolean is_web, String src, String hs) {
           this.is_web = is_web;
           this.src = src;
           this.hs = hs;
        }

        @Override
        public void onAdLoaded(@NonNull MaxAd ad) {

        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd ad) {

        }

        @Override
        public void onAdHidden(@NonNull MaxAd ad) {
            // Requests the next interstitial before opening the player, so a later tap that passes
            // the gate can find one ready.
            maxInterstitialAd.loadAd();
            // onAdHidden and onAdDisplayFailed open the player.
            LoadServer(is_web, src, hs);
        }

        @Override
        public void onAdClicked(@NonNull MaxAd ad) {

        }

        @Override
        public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {

        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
            // A failed display is handled as a close, so the user still reaches the player.
            onAdHidden(ad);
        }

    }

    /**
     * Tapdaq counterpart of MaxInterListener: when the video closes, it loads the next video and
     * opens the stored host.
     */
    private class TapdaqInterListener extends TMAdListener {

        private final boolean is_web;
        private final String src;
        private final String hs;

        public TapdaqInterListener(boolean is_web, String src, String hs) {
           this.is_web = is_web;
           this.src = src;
           this.hs = hs;
        }

        @Override
        public void didClose() {
            super.didClose();
            // The reload gets a fresh listener holding the same host values.
            Tapdaq.getInstance().loadVideo(activity, tapdaq.getValue(), new TapdaqInterListener(is_web, src, hs));
            LoadServer(is_web, src, hs);
        }
    }


    @Override
    public int getItemCount(){
        return data_items.size();
    }

    /**
     * Holds the server-name label and the choose button found in host_itm_zto, so binding does no
     * view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        private final TextView episode_host_servername;
        private final Button episode_host_choose;

        ViewHolder(View view){
            super(view);
            episode_host_servername = view.findViewById(R.id.episode_host_servername);
            episode_host_choose = view.findViewById(R.id.episode_host_choose);
        }
    }

    /**
     * Logs the call and starts the activity, and does nothing when the intent is null.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
    
        activity.startActivity(intent);
    }
}
