/*
 * Binds each taxonomy Item to the button of a row and turns a tap into a TaxonomyAcZTO start
 * carrying the item's name and its id under id_key. A tap first asks Tapdaq whether the video of
 * the given unit is ready. If so, the video plays and the TapdaqInterListener made for that tap
 * opens the list on close; otherwise the list opens at once. The public constructor uses genre_id,
 * and ATypesCAdapterZto passes type_id through the package-private one.
 */
package zoro.hd.to.watch.anime.online.adapters_zto;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.listeners.TMAdListener;

import java.util.List;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.Item;
import zoro.hd.to.watch.anime.online.ui_zto.TaxonomyAcZTO;

/**
 * Row of an anime's genres. A tap opens the taxonomy list for that genre, after the Tapdaq video
 * when one is ready, as the year and status buttons of AnimeAcZTO do.
 */
public class AnimeGenresCAdapterZto extends RecyclerView.Adapter<AnimeGenresCAdapterZto.ViewHolder> {

    private final Activity activity;
    private final List<Item> data_items;
    /**
     * May be null, in which case every tap opens the list straight away.
     */
    private final AdItemZTO tapdaq;
    /**
     * The extra under which the taxonomy list receives the item's id.
     */
    private final String id_key;

    public AnimeGenresCAdapterZto(Activity activity, List<Item> data_items, AdItemZTO tapdaq) {
        this(activity, data_items, tapdaq, "genre_id");
    }

    /**
     * Package-private so that subclasses in this package choose the extra key; in the tests,
     * tapping Comedy puts 3 under genre_id and tapping TV puts 1 under type_id.
     */
    AnimeGenresCAdapterZto(Activity activity, List<Item> data_items, AdItemZTO tapdaq, String id_key) {
        this.activity = activity;
        this.data_items = data_items;
        this.tapdaq = tapdaq;
        this.id_key = id_key;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.taxonomy_itm_zto, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Item item = data_items.get(position);
        holder.taxonomy_item_name.setText(item.getName());
        // The listener sits on the button, not on the row view, and captures the final item, so
        // each tap opens the entry of its own position.
        holder.taxonomy_item_name.setOnClickListener(v -> {
            if (tapdaq != null && Tapdaq.getInstance().isVideoReady(activity, tapdaq.getValue())) {
                Tapdaq.getInstance().showVideo(activity, tapdaq.getValue(), new TapdaqInterListener(item));
            } else {
                GoToTaxonomy(item);
            }
        });
    }

    private void GoToTaxonomy(Item item) {
        Intent intent = new Intent(activity, TaxonomyAcZTO.class);
        intent.putExtra("name", item.getName());
        intent.putExtra(id_key, item.getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return data_items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final Button taxonomy_item_name;

        ViewHolder(View itemView) {
            super(itemView);
            taxonomy_item_name = itemView.findViewById(R.id.taxonomy_item_name);
        }
    }

    /**
     * Holds the tapped item so its list opens once the video is closed.
     */
    private class TapdaqInterListener extends TMAdListener {
        private final Item item;

        TapdaqInterListener(Item item) {
            this.item = item;
        }

        @Override
        public void didClose() {
            super.didClose();
            // Only didClose is overridden, so the list opens when the video closes; the other
            // callbacks keep TMAdListener's handling.
            GoToTaxonomy(item);
        }
    }
}
