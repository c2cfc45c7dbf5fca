/*
 * Immutable schedule entry with slug, name, poster and airing time. The time is kept as a String,
 * so any ordering or parsing is left to the caller.
 */
package zoro.hd.to.watch.anime.online.api_zto.models_zto;

public class ScheduleItemZTO {
    private final String full_slug, name, time, poster;

    public ScheduleItemZTO(String full_slug, String name, String time, String poster) {
        this.full_slug = full_slug;
        this.name = name;
        this.time = time;
        this.poster = poster;
    }

    public String getFull_slug() {
        return full_slug;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getPoster() {
        return poster;
    }
}
