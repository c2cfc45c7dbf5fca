/*
 * Wraps a single AnimeItemZTO with an integer status, both fixed at construction and returned
 * unchanged by the getters.
 */
package zoro.hd.to.watch.anime.online.api_zto.models_zto;

public class AnimeModelZTO {

    private final int status;
    private final AnimeItemZTO data;

    public AnimeModelZTO(int status, AnimeItemZTO data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public AnimeItemZTO getData() {
        return data;
    }
}
