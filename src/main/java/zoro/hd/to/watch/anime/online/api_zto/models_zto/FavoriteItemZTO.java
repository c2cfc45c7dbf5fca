/*
 * Immutable saved-anime entry holding an int id and six strings: name, slug, poster, type, status
 * and start year or date. It is set once in the constructor and exposed through plain getters.
 */
package zoro.hd.to.watch.anime.online.api_zto.models_zto;

public class FavoriteItemZTO {
    private final int id;
    /**
     * type, status and start_airing are plain Strings here, unlike AnimeItemZTO, which uses Item
     * objects for status and types and an int for start_airing.
     */
    private final String name, full_slug, poster, type, status, start_airing;

    public FavoriteItemZTO(int id, String name, String full_slug, String poster, String type, String status, String start_airing) {
        this.id = id;
        this.name = name;
        this.full_slug = full_slug;
        this.poster = poster;
        this.type = type;
        this.status = status;
        this.start_airing = start_airing;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFull_slug() {
        return full_slug;
    }

    public String getPoster() {
        return poster;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getStart_airing() {
        return start_airing;
    }
}
