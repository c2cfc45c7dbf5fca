package zoro.hd.to.watch.anime.online.ui_zto;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Vertical grid used by the anime and latest-episode lists.
 */
public class GridLayoutManagerZTO extends GridLayoutManager {

    public GridLayoutManagerZTO(Context context, int spanCount) {
        super(context, spanCount);
    }
}
