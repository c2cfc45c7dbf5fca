/*
 * Short anime entry holding a slug, name and poster, set once and read through getters. It is the
 * element type of the lists in AnimesModelZTO and SearchModelZTO.
 */
package zoro.hd.to.watch.anime.online.api_zto.models_zto;

public class AnimesItemZTO {
    private final String full_slug, name, poster;

    public AnimesItemZTO(String full_slug, String name, String poster){
        this.full_slug = full_slug;
        this.name = name;
        this.poster = poster;
    }

    public String getFull_slug() {
        return full_slug;
    }

    public String getName() {
        return name;
    }

    public String getPoster() {
        return poster;
    }
}
