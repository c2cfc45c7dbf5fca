/*
 * Lists the episodes of one anime, showing a checked or eye icon depending on whether
 * EpisodeDBMZTO reports the episode as explored. A tap runs the HandlerZTO counter step, and when
 * the stored attempt value has reached counter it shows a ready Tapdaq video first or a ready
 * AppLovin interstitial second. When an ad is shown, navigation to the episode screen is deferred
 * to that ad's close or failure callback; otherwise GoToEpisode runs at once. GoToEpisode marks
 * the tapped row's icon as checked and passes episode and anime details to EpisodeAcZTO. One
 * AppLovin interstitial is shared by all rows, and lastPosition limits the entry animation to rows
 * not yet seen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import zoro.hd.to.watch.anime.online.api_zto.models_zto.EpisodesItemZTO;
import zoro.hd.to.watch.anime.online.ui_zto.EpisodeAcZTO;
import zoro.hd.to.watch.anime.online.utils_zto.EpisodeDBMZTO;
import zoro.hd.to.watch.anime.online.utils_zto.HandlerZTO;

public class EpisodesCAdapterZto extends RecyclerView.Adapter<EpisodesCAdapterZto.ViewHolder> {

    private final Activity activity;
    private final List<EpisodesItemZTO> data_items;
    /**
     * The title, anime_id and poster are the same for every episode in the list and are copied
     * into each episode intent.
     */
    private final String title;
    private final int anime_id;
    private final String poster;
    private final AdItemZTO tapdaq;
    private final AdItemZTO applovin;
    private final String network;
    private final SharedPreferences settings;
    /**
     * Stays null unless applovin is present and active; the tap handler checks for null before
     * using it.
     */
    private MaxInterstitialAd maxInterstitialAd;
    public EpisodesCAdapterZto(Activity activity, List<EpisodesItemZTO> data_items,
                               String title, int anime_id, String poster,
                               AdItemZTO tapdaq, AdItemZTO applovin, String network) {
        this.activity = activity;
        this.data_items = data_items;
        this.title=title;
        this.anime_id=anime_id;
        this.poster=poster;
        this.tapdaq=tapdaq;
        this.applovin=applovin;
        this.network=network;
        settings=activity.getSharedPreferences("settings",Activity.MODE_PRIVATE);
        // Unlike the tap handler, this check does not look at network, so the interstitial is
        // built and preloaded whenever the unit is active.
        if(applovin!=null&&applovin.isActive()) {
            maxInterstitialAd = new MaxInterstitialAd(applovin.getValue(), activity);
            maxInterstitialAd.loadAd();
        }
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.episodes_itm_zto, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final EpisodesItemZTO item = data_items.get(position);
        // A new EpisodeDBMZTO is created on every bind to look up explored state for this anime
        // and episode.
        EpisodeDBMZTO db=new EpisodeDBMZTO(activity.getApplicationContext());
        // getNum() is parsed with Float.valueOf, so a non-numeric episode number throws
        // NumberFormatException during binding; "12" is looked up as 12.0.
        if(db.isExplored(anime_id, Float.valueOf(item.getNum())))
            viewHolder.episodes_item_seen.setImageResource(R.drawable.cheked_ic_zto);
        else
            viewHolder.episodes_item_seen.setImageResource(R.drawable.eye_ic_zto);

        viewHolder.episodes_item_title.setText("Episode N° " + item.getNum());

        // The ad gate needs attempt >= counter, both defaulting to 0; for example, attempt 2 and
        // counter 3 open the episode directly, while attempt 3 and counter 3 allow an ad.
        viewHolder.episodes_item_root.setOnClickListener(x->{
            HandlerZTO.IncreaseCounter(activity);
            int attempt=settings.getInt("attempt",0);
            int counter=settings.getInt("counter",0);
            // Tapdaq takes priority, so AppLovin is considered only when the Tapdaq video is not
            // ready or not configured.
            if(network.contains("tapdaq")&&tapdaq!=null&&Tapdaq.getInstance()
                    .isVideoReady(activity,tapdaq.getValue())&&attempt>=counter) {
                Tapdaq.getInstance().showVideo(activity, tapdaq.getValue(),
                        new TapdaqInterListener(viewHolder.episodes_item_seen,item.getEp_slug(),
                                item.getAnime_slug(),item.getNum()));
                // The episode is opened later, in TapdaqInterListener.didClose, not here.
                HandlerZTO.ResetCounter(activity);
            }else {
                if(network.contains("applovin")&&applovin!=null&&maxInterstitialAd!=null
                        &&applovin.isActive()&&maxInterstitialAd.isReady()&&attempt>=counter){
                    // The row's seen icon is passed along so it can be switched to checked once
                    // the ad finishes.
                    maxInterstitialAd.setListener(new MaxInterListener(viewHolder.episodes_item_seen,
                            item.getEp_slug(), item.getAnime_slug(), item.getNum()));
                    maxInterstitialAd.showAd();
                    HandlerZTO.ResetCounter(activity);
                } else {
                    // Reached when no ad is ready, the network string names neither provider, or
                    // attempt is still below counter.
                    GoToEpisode(viewHolder.episodes_item_seen,item.getEp_slug(), item.getAnime_slug(), item.getNum());
                }
            }
        });

        set_animation(viewHolder.episodes_item_root, position);
    }


    private void GoToEpisode(ImageView episodes_item_seen, String ep_full_slug, String anime_full_slug, String ep_number){
        // The icon is switched to checked right away; nothing in this method writes the explored
        // state to EpisodeDBMZTO.
        episodes_item_seen.setImageResource(R.drawable.cheked_ic_zto);

        Intent intent= new Intent(activity, EpisodeAcZTO.class);
        intent.putExtra("ep_full_slug",ep_full_slug);
        intent.putExtra("anime_full_slug",anime_full_slug);
        // anime_id is passed as an int extra, and the receiver must read it with the matching
        // type.
        intent.putExtra("anime_id",anime_id);
        intent.putExtra("poster",poster);
        intent.putExtra("title",title);
        intent.putExtra("number",ep_number);
        // FLAG_ACTIVITY_NEW_TASK is set on an intent that is started from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safedk_Activity_startActivity(activity, intent);
    }


    /**
     * Starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    /**
     * set RecyclerView animation when start
     *
     * @param viewToAnimate View item
     * @param position      item position
     */
    private void set_animation(View viewToAnimate, int position) {
        // Only positions beyond the highest one animated so far run the animation; after rows 0 to
        // 9, rebinding row 4 does not animate, but row 10 does.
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
     * Writes a fixed debug line through Logger, ignores a null intent, and otherwise starts the
     * activity.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Caches the root, title and seen-icon views; the click listener goes on the root view, not on
     * itemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout episodes_item_root;
        private final TextView episodes_item_title;
        private final ImageView episodes_item_seen;

        ViewHolder(View itemView) {
            super(itemView);
            episodes_item_root=itemView.findViewById(R.id.episodes_item_root);
            episodes_item_title = itemView.findViewById(R.id.episodes_item_title);
            episodes_item_seen = itemView.findViewById(R.id.episodes_item_seen);
        }
    }

    /**
     * Holds the tapped row's icon and episode details, so the ad's callbacks open and mark the
     * episode that was tapped.
     */
    private class MaxInterListener implements MaxAdListener{
       private final String ep_slug,anime_slug,ep_number;
        private final ImageView imageView;
        MaxInterListener(ImageView imageView, String ep_slug, String anime_slug, String ep_number) {
            this.imageView=imageView;
            this.ep_slug=ep_slug;
            this.anime_slug=anime_slug;
            this.ep_number=ep_number;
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
            GoToEpisode(imageView, ep_slug,anime_slug,ep_number);
        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // A failed display goes through the close path, so the interstitial is reloaded and
            // the user still reaches the episode.
            onAdHidden(ad);
        }
    }

    /**
     * Tapdaq's counterpart to MaxInterListener, which opens the episode only once the video
     * closes.
     */
    private class TapdaqInterListener extends TMAdListener {
        private final String ep_slug,anime_slug,ep_number;
        private final ImageView imageView;
        TapdaqInterListener(ImageView imageView, String ep_slug, String anime_slug, String ep_number) {
            this.imageView=imageView;
            this.ep_slug=ep_slug;
            this.anime_slug=anime_slug;
            this.ep_number=ep_number;
        }
        @Override
        public void didClose() {
            super.didClose();
            // Requests another video for the same placement, passing a fresh listener with this
            // episode's details.
            Tapdaq.getInstance().loadVideo(activity,tapdaq.getValue(),
                    new TapdaqInterListener(imageView, ep_slug,anime_slug,ep_number));
            GoToEpisode(imageView, ep_slug,anime_slug,ep_number);
        }
    }

}
