package zoro.hd.to.watch.anime.online.ui_zto;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical list used by the episodes screen.
 */
public class LinearLayoutManagerZTO extends LinearLayoutManager {

    public LinearLayoutManagerZTO(Context context) {
        super(context);
    }
}
