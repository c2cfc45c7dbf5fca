/*
 * Binds a list of latest-episode items to poster cards and may put an ad in front of each tap
 * before the anime page opens. The constructor may create an AppLovin MAX interstitial and start
 * loading it. A tap tries a Tapdaq video first, then that interstitial, and opens the page at once
 * only when neither is shown. A shown ad gets a listener holding the item's slug and poster, and
 * that listener opens the page when the ad closes or fails to display. Ads are tried only while
 * the stored "attempt" value is at least the stored "counter" value.
 */
package zoro.hd.to.watch.anime.online.adapters_zto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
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
import zoro.hd.to.watch.anime.online.api_zto.models_zto.LatestItemZTO;
import zoro.hd.to.watch.anime.online.ui_zto.AnimeAcZTO;
import zoro.hd.to.watch.anime.online.ui_zto.EpisodeAcZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;

public class LatestCAdapterZto extends RecyclerView.Adapter<LatestCAdapterZto.ViewHolder> {

    /**
     * Stays null unless the constructor finds "applovin" in network and the AppLovin ad is active.
     * The click handler checks it for null, and its listener reloads it after each show.
     */
    private MaxInterstitialAd maxInterstitialAd;
    private final List<LatestItemZTO> data_items;
    private final Activity activity;
    private final String network;
    private final SharedPreferences settings;
    private final AdItemZTO tapdaq;
    private final AdItemZTO applovin;
    /**
     * Highest position whose card has been animated. Starting at -1 lets position 0 animate on its
     * first bind.
     */
    private int lastPosition = -1;

    public LatestCAdapterZto(Activity activity, List<LatestItemZTO> data_items, AdItemZTO tapdaqAd, AdItemZTO applovinAd, String network) {
        this.activity = activity;
        this.data_items = data_items;
        this.network = network;
        this.tapdaq = tapdaqAd;
        this.applovin = applovinAd;
        settings = activity.getSharedPreferences("settings", Activity.MODE_PRIVATE);

        // The ad's value is used as the interstitial's unit id, and loading starts at once so the
        // ad can be ready by the first tap. With any other network string no interstitial exists.
        if (network.contains("applovin")) {
            if (applovinAd.isActive()) {
                maxInterstitialAd = new MaxInterstitialAd(applovinAd.getValue(), activity);
                maxInterstitialAd.loadAd();
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.latest_itm_zto, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final LatestItemZTO latestItemZTO = data_items.get(position);

        // The poster is resized to 230 by 500 and center-cropped.
        Glide.with(activity).load(latestItemZTO.getPoster()).override(230, 500).centerCrop().into(holder.lepsitem_poster);

        holder.lepsitem_number.setText("EP N° " + latestItemZTO.getEp_number());
        holder.lepsitem_poster.setContentDescription(latestItemZTO.getName() + " EP " + latestItemZTO.getEp_number());

        holder.itemView.setOnClickListener(v -> {
            // IncreaseCounter runs before the two values are read, so anything it stores counts
            // for this tap.
            HandlerZTO.IncreaseCounter(activity);

            // The ad branches need attempt >= counter. With attempt 2 and counter 3 both are
            // skipped and the page opens directly. Missing keys read as 0, and 0 >= 0 lets an ad
            // show.
            int attempt = settings.getInt("attempt", 0);
            int counter = settings.getInt("counter", 0);

            // Tapdaq is tried before AppLovin. Its listener opens the page when the video closes,
            // and the early return keeps the page from also opening here.
            if (network.contains("tapdaq") && tapdaq != null && Tapdaq.getInstance().isVideoReady(activity, tapdaq.getValue()) && attempt >= counter) {
                Tapdaq.getInstance().showVideo(activity, tapdaq.getValue(), new TapdaqAnimeInterListener(latestItemZTO.getAnime_slug(), latestItemZTO.getPoster()));
                HandlerZTO.ResetCounter(activity);
                return;
            }

            // Navigation is left to MaxAnimeListener.onAdHidden or onAdDisplayFailed. setListener
            // replaces the listener left by any earlier tap, so only the current item opens.
            if (network.contains("applovin") && applovin != null && maxInterstitialAd != null && applovin.isActive() && maxInterstitialAd.isReady() && attempt >= counter) {
                maxInterstitialAd.setListener(new MaxAnimeListener(latestItemZTO.getAnime_slug(), latestItemZTO.getPoster()));
                maxInterstitialAd.showAd();
                HandlerZTO.ResetCounter(activity);
                return;
            }

            // Reached when no ad was shown: the network string matches neither ad network, no ad
            // is ready, or attempt is below counter.
            GoToAnime(latestItemZTO.getAnime_slug(), latestItemZTO.getPoster());

        });

        // Here you apply the animation when the view is bound
        setAnimation(holder.latest_itm_root, position);
    }

    /**
     * Opens AnimeAcZTO with the slug under "full_slug" and the poster URL under "poster". The
     * direct path and both ad listeners all end here.
     */
    private void GoToAnime(String anime_full_slug, String poster) {

        Intent intent = new Intent(activity, AnimeAcZTO.class);
        intent.putExtra("full_slug", anime_full_slug);
        intent.putExtra("poster", poster);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedk_Activity_startActivity(activity, intent);
    }

    private void GoToEpisode(String ep_number, String ep_full_slug, String anime_full_slug, int ep_id, int anime_id, String title, String poster) {

        Intent intent = new Intent(activity, EpisodeAcZTO.class);
        intent.putExtra("number", ep_number);
        intent.putExtra("ep_full_slug", ep_full_slug);
        intent.putExtra("anime_full_slug", anime_full_slug);
        intent.putExtra("id", ep_id);
        intent.putExtra("anime_id", anime_id);
        intent.putExtra("title", title);
        intent.putExtra("poster", poster);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedk_Activity_startActivity(activity, intent);

    }

    /**
     * Slides a card up only the first time its position is reached going down. After positions 0
     * to 5 bind, lastPosition is 5, so rebinding 3 while scrolling back does nothing and binding 6
     * animates.
     */
    private void setAnimation(View itemView, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bottomup_zto);
            itemView.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return data_items.size();
    }

    /**
     * Looks up the root, poster and number views once per inflated row so binding does not search
     * the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final FrameLayout latest_itm_root;
        private final ImageView lepsitem_poster;
        private final TextView lepsitem_number;

        ViewHolder(View itemView) {
            super(itemView);
            latest_itm_root = itemView.findViewById(R.id.latest_itm_root);
            lepsitem_poster = itemView.findViewById(R.id.lepsitem_poster);
            lepsitem_number = itemView.findViewById(R.id.lepsitem_number);
        }

    }

    /**
     * Holds the tapped item's slug and poster so the page opens only after the video closes.
     */
    private class TapdaqAnimeInterListener extends TMAdListener {

        private final String anime_slug;
        private final String poster;

        TapdaqAnimeInterListener(String anime_slug, String poster) {
            this.anime_slug = anime_slug;
            this.poster = poster;
        }

        @Override
        public void didClose() {
            super.didClose();
            // Requests the next video for the same placement with a fresh listener carrying this
            // item's values, then opens the page.
            Tapdaq.getInstance().loadVideo(activity, tapdaq.getValue(), new TapdaqAnimeInterListener(anime_slug, poster));
            GoToAnime(anime_slug, poster);

        }
    }

    /**
     * Only onAdHidden and onAdDisplayFailed act. Load errors and the other callbacks are ignored.
     */
    private class MaxAnimeListener implements MaxAdListener {

        private final String anime_slug;
        private final String poster;

        public MaxAnimeListener(String anime_slug, String poster) {
            this.anime_slug = anime_slug;
            this.poster = poster;
        }

        @Override
        public void onAdLoaded(MaxAd ad) {

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        /**
         * Reloads the shared interstitial for the next tap, then opens the page the tapped item
         * was waiting on. An ad that fails to show does the same.
         */
        @Override
        public void onAdHidden(MaxAd ad) {
            maxInterstitialAd.loadAd();
            GoToAnime(anime_slug, poster);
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
