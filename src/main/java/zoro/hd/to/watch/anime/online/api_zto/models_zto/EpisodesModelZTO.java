package zoro.hd.to.watch.anime.online.api_zto.models_zto;

import java.util.List;

/**
 * Wraps the episodes of one anime with its status code; 200 means found.
 */
public class EpisodesModelZTO {
    private final int status;
    private final List<EpisodesItemZTO> data;

    public EpisodesModelZTO(int status, List<EpisodesItemZTO> data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public List<EpisodesItemZTO> getData() {
        return data;
    }
}
