/*
 * One page of AnimesItemZTO entries with an integer status and page number. All three values are
 * set once in the constructor, and the list reference is kept as passed.
 */
package zoro.hd.to.watch.anime.online.api_zto.models_zto;

import java.util.List;

public class AnimesModelZTO {
    private final int status, page;
    private final List<AnimesItemZTO> data;

    public AnimesModelZTO(int status, int page, List<AnimesItemZTO> data) {
        this.status = status;
        this.page = page;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public int getPage() {
        return page;
    }

    public List<AnimesItemZTO> getData() {
        return data;
    }
}
