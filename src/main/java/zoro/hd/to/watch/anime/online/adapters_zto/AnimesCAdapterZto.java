/*
 * Shows anime posters in a RecyclerView and opens the detail screen for the tapped anime,
 * sometimes after a full-screen ad. Each tap first runs the HandlerZTO counter step and then
 * compares the stored "attempt" and "counter" values. If attempt has reached counter, a ready
 * Tapdaq video is tried first and a ready AppLovin interstitial second. When an ad is shown,
 * navigation waits for that ad's listener callback; otherwise GoToAnime runs at once. A single
 * AppLovin interstitial is shared by all rows, and a lastPosition field limits the entry animation
 * to rows not yet seen.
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
import android.widget.ImageView;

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
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AnimesItemZTO;
import zoro.hd.to.watch.anime.online.ui_zto.AnimeAcZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;

public class AnimesCAdapterZto extends RecyclerView.Adapter<AnimesCAdapterZto.ViewHolder> {

    private final Activity activity;
    /**
     * Kept by reference, so getItemCount and positions follow whatever the caller's list holds.
     */
    private final List<AnimesItemZTO> data_items;
    /**
     * Stays null unless the constructor's AppLovin condition holds, and every AppLovin branch
     * checks for null before using it.
     */
    private MaxInterstitialAd maxInterstitialAd;
    private final AdItemZTO tapdaq;
    private final AdItemZTO applovin;
    private final String network;
    /**
     * The private "settings" file, read again on every tap so the attempt and counter values are
     * current.
     */
    private final SharedPreferences settings;
    public AnimesCAdapterZto(Activity activity, List<AnimesItemZTO> jsonModels,
                             AdItemZTO tapdaq, AdItemZTO applovin, String network) {
        this.activity = activity;
        this.data_items = jsonModels;
        this.tapdaq=tapdaq;
        this.applovin=applovin;
        this.network=network;
        settings=activity.getSharedPreferences("settings",Activity.MODE_PRIVATE);
        // Preloading here means an ad can already be ready on the first tap; with no "applovin" in
        // network or an inactive unit, taps never take the AppLovin branch.
        if(network.contains("applovin")&&applovin!=null&&applovin.isActive()) {
            maxInterstitialAd = new MaxInterstitialAd(applovin.getValue(), activity);
            maxInterstitialAd.loadAd();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.anime_itm_zto, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final AnimesItemZTO item = data_items.get(position);
        // The poster is decoded at 230x500 and centre-cropped, and the anime name becomes the
        // content description because the row has no visible text.
        Glide.with(activity).load(item.getPoster()).override(230, 500).centerCrop().into(viewHolder.anime_item_poster);
        viewHolder.anime_item_poster.setContentDescription(item.getName());

        // The ad gate needs attempt >= counter, with both values defaulting to 0; for example,
        // attempt 4 and counter 5 skip both ads and open the anime directly, while attempt 5 and
        // counter 5 allow an ad.
        viewHolder.itemView.setOnClickListener(view -> {
            HandlerZTO.IncreaseCounter(activity);
            int attempt=settings.getInt("attempt",0);
            int counter=settings.getInt("counter",0);
            // Tapdaq is checked before AppLovin, so when both are configured and ready only the
            // Tapdaq video shows.
            if(network.contains("tapdaq")&&tapdaq!=null&&
                    Tapdaq.getInstance().isVideoReady(activity,tapdaq.getValue())&&attempt>=counter) {
                Tapdaq.getInstance().showVideo(activity, tapdaq.getValue(),
                        new TapdaqInterListener(item.getFull_slug(),item.getPoster()));
                // Navigation is not done here: it happens in TapdaqInterListener.didClose once the
                // video closes.
                HandlerZTO.ResetCounter(activity);
            } else {
                if(network.contains("applovin")&&applovin!=null&&maxInterstitialAd!=null&&applovin.isActive()&&
                        maxInterstitialAd.isReady()&&attempt>=counter){
                    // The shared interstitial gets a new listener on each tap, so the callback
                    // that follows opens the row tapped last.
                    maxInterstitialAd.setListener(new MaxInterListener(item.getFull_slug(),item.getPoster()));
                    maxInterstitialAd.showAd();
                    HandlerZTO.ResetCounter(activity);

                }else {
                    // Reached when no ad is ready, the network string names neither provider, or
                    // attempt is still below counter.
                    GoToAnime(item.getFull_slug(),item.getPoster());
                }
            }
        });
        setAnimation(viewHolder.itemView, position);
    }


    private void GoToAnime(String full_slug,String poster){
        Intent intent= new Intent(activity, AnimeAcZTO.class);
        intent.putExtra("full_slug",full_slug);
        intent.putExtra("poster",poster);
        // FLAG_ACTIVITY_NEW_TASK is set on an intent that is started from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedk_Activity_startActivity(activity, intent);
    }

    /**
     * Starting at -1 lets position 0 animate on the first bind.
     */
    private int lastPosition = -1;

    /**
     * set RecyclerView animation when start
     *
     * @param viewToAnimate View item
     * @param position      item position
     */
    private void setAnimation(View viewToAnimate, int position) {
        // Only positions beyond the highest one animated so far run the bottom-up animation; after
        // rows 0 to 7 are bound, scrolling back to row 3 does not replay it, but row 8 does.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bottomup_zto);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return data_items.size();
    }

    /**
     * Writes a fixed debug line through Logger, returns without action on a null intent, and
     * otherwise starts the activity.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Looks up the poster ImageView once per inflated row, so rebinding skips findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView anime_item_poster;

        ViewHolder(View itemView) {
            super(itemView);
            anime_item_poster = itemView.findViewById(R.id.anime_itm_poster);
        }
    }

    /**
     * Holds the tapped row's slug and poster, so the screen that opens after the ad is for that
     * row and not a later one.
     */
    private class MaxInterListener implements MaxAdListener{
        private final String full_slug;
        private final String poster;
        public MaxInterListener(String full_slug, String poster) {
            this.full_slug=full_slug;
            this.poster=poster;
        }

        @Override
        public void onAdLoaded(MaxAd ad) {

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // The shared interstitial is reloaded before navigating, so a later tap can show an ad
            // again.
            maxInterstitialAd.loadAd();
            GoToAnime(full_slug,poster);
        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // A display failure goes through the same path as a closed ad, so the user still
            // reaches the anime screen.
            onAdHidden(ad);
        }
    }

    private class TapdaqInterListener extends TMAdListener{
        private final String full_slug;
        private final String poster;
        public TapdaqInterListener(String full_slug, String poster) {
            this.full_slug=full_slug;
            this.poster=poster;
        }
        @Override
        public void didClose() {
            super.didClose();
            // Requests another video for the same placement, passing a fresh listener that carries
            // this item's slug and poster.
            Tapdaq.getInstance().loadVideo(activity,tapdaq.getValue(),new TapdaqInterListener(full_slug,poster));
            GoToAnime(full_slug,poster);
        }
    }
}
