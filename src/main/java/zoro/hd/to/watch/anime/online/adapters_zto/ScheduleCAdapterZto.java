/*
 * Binds schedule items (poster, name and time) to cards, and on tap may show a Tapdaq video or an
 * AppLovin MAX interstitial before the anime page opens. Unlike the latest-episodes adapter, the
 * interstitial is handed in by the caller instead of being created and loaded here, so it may be
 * null or not ready yet. A shown ad gets a listener holding the item's slug and poster, and that
 * listener opens the page once the ad closes or fails to display. Otherwise the tap opens the page
 * directly. Ads are tried only while the stored "attempt" value is at least the stored "counter"
 * value.
 */
package zoro.hd.to.watch.anime.online.adapters_zto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.listeners.TMAdListener;

import java.util.List;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.ScheduleItemZTO;
import zoro.hd.to.watch.anime.online.ui_zto.AnimeAcZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;

public class ScheduleCAdapterZto extends RecyclerView.Adapter<ScheduleCAdapterZto.ViewHolder> {
    /**
     * Comes from the caller. This class calls loadAd only after an ad it showed is hidden or fails
     * to display, so whether an ad is ready for the first tap depends on the caller.
     */
    private final MaxInterstitialAd maxInterstitialAd;
    private final List<ScheduleItemZTO> items_data;
    private final Activity activity;
    private final SharedPreferences settings;
    private final AdItemZTO tapdaq;
    private final AdItemZTO applovin;
    private final String network;


    /**
     * Only stores references and opens the "settings" preferences. No ad is created or loaded
     * here.
     */
    public ScheduleCAdapterZto(Activity activity, List<ScheduleItemZTO> items_data, AdItemZTO tapdaqAd, AdItemZTO applovinAd, String network, MaxInterstitialAd applovinInter) {
        this.activity = activity;
        this.items_data = items_data;
        this.tapdaq = tapdaqAd;
        this.applovin = applovinAd;
        this.network = network;
        this.maxInterstitialAd = applovinInter;

        settings = activity.getSharedPreferences("settings", Activity.MODE_PRIVATE);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.schedule_itm_zto, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        ScheduleItemZTO _item = items_data.get(position);

        // These locals serve the direct path. The ad paths read the same slug and poster from
        // _item when they build their listener.
        String full_slug = _item.getFull_slug();
        String poster = _item.getPoster();
        String time = _item.getTime();
        String name = _item.getName();

        // The poster is resized to 240 by 400 and center-cropped.
        Glide.with(activity).load(_item.getPoster()).override(240, 400).centerCrop().into(holder.program_item_poster);

        holder.program_item_name.setText(name);
        holder.program_item_time.setText(time);
        holder.program_item_poster.setContentDescription(name);

        holder.itemView.setOnClickListener(v -> {

            // IncreaseCounter runs before the two values are read, so anything it stores counts
            // for this tap.
            HandlerZTO.IncreaseCounter(activity);

            // With attempt 4 and counter 4 an ad may show. With attempt 1 and counter 4 both ad
            // branches are skipped. Missing keys read as 0.
            int attempt = settings.getInt("attempt", 0);
            int counter = settings.getInt("counter", 0);

            // Tapdaq goes first. Each shown ad returns early so only its listener opens the page,
            // and ResetCounter runs right after the show call.
            if (network.contains("tapdaq") && tapdaq != null && Tapdaq.getInstance().isVideoReady(activity, tapdaq.getValue()) && attempt >= counter) {
                Tapdaq.getInstance().showVideo(activity, tapdaq.getValue(), new TapdaqInterListener(_item.getFull_slug(), _item.getPoster()));
                HandlerZTO.ResetCounter(activity);
                return;
            }

            // setListener replaces any listener left by an earlier tap on this interstitial, so
            // the page opened after the ad is the one for this tap.
            if (network.contains("applovin") && applovin != null && maxInterstitialAd != null && applovin.isActive() && maxInterstitialAd.isReady() && attempt >= counter) {

                maxInterstitialAd.setListener(new MaxInterListener(_item.getFull_slug(), _item.getPoster()));
                maxInterstitialAd.showAd();
                HandlerZTO.ResetCounter(activity);
                return;
            }

            // Reached when no ad was shown: the network string matches neither ad network, no ad
            // is ready, or attempt is below counter.
            GoToAnime(full_slug, poster);

        });

    }

    /**
     * Opens AnimeAcZTO with the same "full_slug" and "poster" extra keys as the latest-episodes
     * adapter. The direct path and both ad listeners all end here.
     */
    private void GoToAnime(String full_slug, String poster) {
        Intent _details = new Intent(activity, AnimeAcZTO.class);
        _details.putExtra("full_slug", full_slug);
        _details.putExtra("poster", poster);
        _details.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedk_Activity_startActivity(activity, _details);
    }

    @Override
    public int getItemCount() {
        return items_data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView program_item_poster;
        private final TextView program_item_name;
        private final TextView program_item_time;

        ViewHolder(View itemView) {
            super(itemView);
            program_item_poster = itemView.findViewById(R.id.program_item_poster);
            program_item_name = itemView.findViewById(R.id.program_item_name);
            program_item_time = itemView.findViewById(R.id.program_item_time);
        }
    }

    /**
     * Holds the tapped item's slug and poster so the page opens only after the video closes.
     */
    private class TapdaqInterListener extends TMAdListener {

        private final String full_slug;
        private final String poster;

        TapdaqInterListener(String full_slug, String poster) {
            this.full_slug = full_slug;
            this.poster = poster;
        }

        @Override
        public void didClose() {
            super.didClose();
            // Requests the next video for the same placement with a fresh listener carrying this
            // item's values, then opens the page.
            Tapdaq.getInstance().loadVideo(activity, tapdaq.getValue(), new TapdaqInterListener(full_slug, poster));

            GoToAnime(full_slug, poster);

        }
    }

    /**
     * Only onAdHidden and onAdDisplayFailed act. Load errors and the other callbacks are ignored.
     */
    private class MaxInterListener implements MaxAdListener {

        private final String full_slug;
        private final String poster;

        public MaxInterListener(String full_slug, String poster) {
            this.full_slug = full_slug;
            this.poster = poster;
        }

        @Override
        public void onAdLoaded(MaxAd ad) {

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        /**
         * Reloads the shared interstitial for the next tap before navigating. An ad that fails to
         * show does the same.
         */
        @Override
        public void onAdHidden(MaxAd ad) {
            maxInterstitialAd.loadAd();

            GoToAnime(full_slug, poster);
        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            onAdHidden(ad);
        }
    }


    /**
     * Writes a fixed debug log line, then starts the activity. When intent is null it returns
     * without doing anything.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
