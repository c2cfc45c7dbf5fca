/*
 * Immutable episode entry with its number, its own slug and its anime's slug. The number is stored
 * as a String, so callers compare or sort it as text unless they parse it.
 */
package zoro.hd.to.watch.anime.online.api_zto.models_zto;

public class EpisodesItemZTO {
    private final String num, ep_slug, anime_slug;

    public EpisodesItemZTO(String num, String ep_slug, String anime_slug) {
        this.num = num;
        this.ep_slug = ep_slug;
        this.anime_slug = anime_slug;
    }

    public String getNum() {
        return num;
    }

    public String getEp_slug() {
        return ep_slug;
    }

    public String getAnime_slug() {
        return anime_slug;
    }
}
