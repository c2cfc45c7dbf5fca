package zoro.hd.to.watch.anime.online.api_zto.models_zto;

import java.util.List;

/**
 * Wraps the qualities of one direct host with its status code; 200 means found.
 */
public class ServerModelZTO {
    private final int status;
    private final List<ServerItemZTO> data;

    public ServerModelZTO(int status, List<ServerItemZTO> data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public List<ServerItemZTO> getData() {
        return data;
    }
}
