package zoro.hd.to.watch.anime.online.api_zto.models_zto;

/**
 * Answer of the list_genres endpoint; no screen reads it yet.
 */
public class GenreModelZTO {
}
