package zoro.hd.to.watch.anime.online.adapters_zto;

import android.app.Activity;

import java.util.List;

import zoro.hd.to.watch.anime.online.api_zto.models_zto.AdItemZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.Item;

/**
 * Row of an anime's types; like the genre row, but a tap opens the list by "type_id".
 */
public class ATypesCAdapterZto extends AnimeGenresCAdapterZto {

    public ATypesCAdapterZto(Activity activity, List<Item> data_items, AdItemZTO tapdaq) {
        super(activity, data_items, tapdaq, "type_id");
    }
}
