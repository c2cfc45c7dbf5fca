/*
 * Lists promoted apps, each with a title, subtitle and 200x200 icon. Tapping either the row's
 * button or the whole row sends an ACTION_VIEW intent built from the item's link. That hands the
 * link to whichever installed app handles the URI.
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
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AppItemZTO;

public class AppsCAdapterZto extends RecyclerView.Adapter<AppsCAdapterZto.ViewHolder> {

    private final Activity activity;
    /**
     * Kept by reference, so item count and positions follow the caller's list.
     */
    private final List<AppItemZTO> data_items;

    public AppsCAdapterZto(Activity activity, List<AppItemZTO> data_items) {
        this.activity = activity;
        this.data_items = data_items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, because RecyclerView adds the
        // row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_itm_zto, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppItemZTO item=data_items.get(position);

        holder.app_title.setText(item.getTitle());
        holder.app_sub_title.setText(item.getSubtitle());
        Glide.with(activity).load(item.getIcon()).override(200,200).centerCrop().into(holder.app_poster);

        // The button and the whole row share the same handler, so a tap anywhere on the row opens
        // the link.
        holder.app_btn.setOnClickListener(v->{
            Go(item.getLink());
        });

        holder.itemView.setOnClickListener(v->{
            Go(item.getLink());
        });
    }

    @Override
    public int getItemCount() {
        return data_items.size();
    }

    private void Go(String link){
        // Uri.parse does not check the link; if no installed app can handle the resulting URI,
        // startActivity throws ActivityNotFoundException, which is not caught here.
        safedk_Activity_startActivity(activity,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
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
     * Looks up the four row views once per inflated row, so binding only sets their content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        public final TextView app_title;
        public final TextView app_sub_title;
        public final ImageView app_poster;
        public final Button  app_btn;
        ViewHolder (View view){
            super(view);
            app_title=view.findViewById(R.id.app_title);
            app_sub_title=view.findViewById(R.id.app_sub_title);
            app_poster=view.findViewById(R.id.app_poster);
            app_btn=view.findViewById(R.id.app_btn);
        }
    }

}
