/*
 * Shows offers as cards with a name, anchor text and network icon. Tapping the card or its button
 * sends the offer's URL to the system as an ACTION_VIEW intent, so whatever app handles that link
 * opens it.
 */
package zoro.hd.to.watch.anime.online.adapters_zto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;

import java.util.List;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.OfferItemZTO;

public class OffersCAdapterZto extends RecyclerView.Adapter<OffersCAdapterZto.ViewHolder> {
    private final Activity activity;
    private final List<OfferItemZTO> list;

    public OffersCAdapterZto(Activity activity, List<OfferItemZTO> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_item_zto, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final OfferItemZTO offer = list.get(position);
        holder.offer_name.setText(offer.getName());
        holder.offer_anchor.setText(offer.getAnchor());

        // The icon is resized to 200 by 200 and center-cropped.
        Glide.with(activity).load(offer.getNetwork_icon()).override(200, 200).centerCrop().into(holder.offer_poster);

        // The button and the whole row open the same URL, so a tap on either does the same thing.
        holder.offer_btn.setOnClickListener(v -> GoToApp(offer.getUrl()));

        holder.itemView.setOnClickListener(v -> GoToApp(offer.getUrl()));

    }

    /**
     * The URL string is parsed into a Uri as it is, and the system picks the app that handles
     * ACTION_VIEW for it.
     */
    private void GoToApp(String url) {
        safedk_Activity_startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * These initializers run right after super(v) returns, when itemView is already set, so
         * the lookups find views in the inflated offer layout.
         */
        public final ImageView offer_poster = itemView.findViewById(R.id.offer_poster);
        public final TextView offer_name = itemView.findViewById(R.id.offer_name);
        public final TextView offer_anchor = itemView.findViewById(R.id.offer_anchor);
        public final Button offer_btn = itemView.findViewById(R.id.offer_btn);

        ViewHolder(View v) {
            super(v);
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
