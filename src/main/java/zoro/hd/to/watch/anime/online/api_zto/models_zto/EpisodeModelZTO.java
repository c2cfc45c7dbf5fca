package zoro.hd.to.watch.anime.online.api_zto.models_zto;

import java.util.List;

/**
 * Wraps the hosts of one episode with its status code; 200 means found.
 */
public class EpisodeModelZTO {
    private final int status;
    private final List<HostItemZTO> data;

    public EpisodeModelZTO(int status, List<HostItemZTO> data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public List<HostItemZTO> getData() {
        return data;
    }
}
