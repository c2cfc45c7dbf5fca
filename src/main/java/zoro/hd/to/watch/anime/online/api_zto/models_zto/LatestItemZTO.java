/*
 * Immutable entry for a recently released episode. It holds the episode's and anime's ids and
 * slugs, plus name, poster, genres as one String, and the episode number as a String.
 */
package zoro.hd.to.watch.anime.online.api_zto.models_zto;

public class LatestItemZTO {
    private final int id, anime_id;
    private final String full_slug, anime_slug, name, poster, genres, ep_number;

    /**
     * The parameter order (id, full_slug, anime_id, anime_slug, …) differs from the field
     * declaration order, so positional callers must follow this signature.
     */
    public LatestItemZTO(int id, String full_slug, int anime_id, String anime_slug, String name, String poster, String genres, String ep_number) {
        this.id = id;
        this.full_slug = full_slug;
        this.anime_id = anime_id;
        this.anime_slug = anime_slug;
        this.name = name;
        this.poster = poster;
        this.genres = genres;
        this.ep_number = ep_number;
    }

    public int getId() {
        return id;
    }

    public String getFull_slug() {
        return full_slug;
    }

    public int getAnime_id() {
        return anime_id;
    }

    public String getAnime_slug() {
        return anime_slug;
    }

    public String getName() {
        return name;
    }

    public String getPoster() {
        return poster;
    }

    public String getGenres() {
        return genres;
    }

    public String getEp_number() {
        return ep_number;
    }
}
