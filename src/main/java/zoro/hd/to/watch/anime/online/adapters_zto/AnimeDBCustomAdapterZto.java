/*
 * Shows bookmarked anime by keeping two lists in step: the favorites as given, and a copy of them
 * built as AnimesItemZTO for the parent adapter. The parent is handed that copy and binds each row
 * first. This class then swaps in its own row layout and fills the four extra texts from the
 * favorite at the same position.
 */
package zoro.hd.to.watch.anime.online.adapters_zto;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import zoro.hd.to.watch.anime.online.R;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AnimesItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.FavoriteItemZTO;

/**
 * List of the bookmarked anime stored in favs.db. Each row adds name, type, status and start of
 * airing to the poster; the poster and the tap, with its ad gate, are those of AnimesCAdapterZto.
 */
public class AnimeDBCustomAdapterZto extends AnimesCAdapterZto {

    private final Activity activity;
    /**
     * Read by position at bind time. It must keep the order and size it had at construction,
     * because the parent's list is a separate copy made then.
     */
    private final List<FavoriteItemZTO> favorites;

    public AnimeDBCustomAdapterZto(Activity activity, List<FavoriteItemZTO> favorites,
                                   AdItemZTO tapdaq, AdItemZTO applovin, String network) {
        super(activity, asAnimes(favorites), tapdaq, applovin, network);
        this.activity = activity;
        this.favorites = favorites;
    }

    /**
     * Keeps only slug, name and poster. A favorite golden-crown-107 of type Movie becomes an item
     * without its type, status or airing, which is why onBindViewHolder reads those from
     * favorites.
     */
    private static List<AnimesItemZTO> asAnimes(List<FavoriteItemZTO> favorites) {
        List<AnimesItemZTO> animes = new ArrayList<>();
        for (FavoriteItemZTO favorite : favorites) {
            animes.add(new AnimesItemZTO(favorite.getFull_slug(), favorite.getName(), favorite.getPoster()));
        }
        return animes;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.fav_itm_zto, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        FavoriteItemZTO favorite = favorites.get(position);
        ((TextView) viewHolder.itemView.findViewById(R.id.fav_name)).setText(favorite.getName());
        ((TextView) viewHolder.itemView.findViewById(R.id.fav_type)).setText(favorite.getType());
        ((TextView) viewHolder.itemView.findViewById(R.id.fav_status)).setText(favorite.getStatus());
        ((TextView) viewHolder.itemView.findViewById(R.id.fav_start_airing)).setText(favorite.getStart_airing());
    }
}
