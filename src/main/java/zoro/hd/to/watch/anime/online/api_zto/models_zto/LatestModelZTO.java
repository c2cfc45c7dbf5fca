/*
 * One page of LatestItemZTO entries with an integer status and page number. All three are set in
 * the constructor and returned as stored.
 */
package zoro.hd.to.watch.anime.online.api_zto.models_zto;

import java.util.List;

public class LatestModelZTO {
    private final int status, page;
    private final List<LatestItemZTO> data;

    public LatestModelZTO(int status, int page, List<LatestItemZTO> data) {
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

    public List<LatestItemZTO> getData() {
        return data;
    }
}
