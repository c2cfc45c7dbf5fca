/*
 * Immutable record of one anime's details, filled once through the constructor and read through
 * getters. It holds a numeric id and start_airing, text fields for slug, name, poster, description
 * and alternate name, a status Item, and lists of genre and type Items.
 */
package zoro.hd.to.watch.anime.online.api_zto.models_zto;

import java.util.List;

public class AnimeItemZTO {
    /**
     * start_airing is an int here, while FavoriteItemZTO keeps it as a String.
     */
    private final int id, start_airing;
    private final String full_slug, name, poster, description, alternate;
    private final Item status;
    /**
     * The constructor stores the caller's lists without copying them, so later changes to those
     * lists show through getGenres and getTypes.
     */
    private final List<Item> genres, types;

    public AnimeItemZTO(int id, int start_airing, String full_slug, String name, String poster, String description, String alternate, Item status, List<Item> genres, List<Item> types){
        this.id = id;
        this.start_airing = start_airing;
        this.full_slug = full_slug;
        this.name = name;
        this.poster = poster;
        this.description = description;
        this.alternate = alternate;
        this.status = status;
        this.genres = genres;
        this.types = types;
    }

    public int getId() {
        return id;
    }

    public int getStart_airing() {
        return start_airing;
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

    public String getDescription() {
        return description;
    }

    public String getAlternate() {
        return alternate;
    }

    public Item getStatus() {
        return status;
    }

    public List<Item> getGenres() {
        return genres;
    }

    public List<Item> getTypes() {
        return types;
    }
}
