/*
 * Declares the HTTP endpoints that Retrofit turns into calls once an instance is built from a
 * Retrofit object, such as the one ApiZTO sets up. Each method is a form-encoded POST to a path
 * relative to that Retrofit's base URL, and each sends the fields "p" and "v" holding the caller's
 * package name and version. Listing methods add a "page" field for paging, and item methods add a
 * slug or key. Replies are JSON that the Gson converter maps onto the model class in each return
 * type.
 */
package zoro.hd.to.watch.anime.online.api_zto.scafolding_zto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import zoro.hd.to.watch.anime.online.api_zto.models_zto.AnimeModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.AnimesModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.EpisodeModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.EpisodesModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.GenreModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.LatestModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.ScheduleModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.SearchModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.ServerModelZTO;
import zoro.hd.to.watch.anime.online.api_zto.models_zto.StatusModelZTO;

public interface LinksZTO {

    /**
     * The page number goes to the server as is; this code does not check its range.
     */
    @FormUrlEncoded
    @POST("latest_episodes")
    Call<LatestModelZTO> getLatestEpisodes(@Field("page") int page, @Field("p") String package_name, @Field("v") String version);

    /**
     * Sends both the episode slug and its anime's slug, so the caller must know both.
     */
    @FormUrlEncoded
    @POST("episode")
    Call<EpisodeModelZTO> getEpisode(@Field("ep_full_slug") String ep_full_slug, @Field("anime_full_slug") String anime_full_slug, @Field("p") String package_name, @Field("v") String version);

    /**
     * The status, type, year and genre filters below all return the same AnimesModelZTO shape, so
     * one list screen can show any of them.
     */
    @FormUrlEncoded
    @POST("animes_by_status")
    Call<AnimesModelZTO> getAnimeStatus(@Field("status_id") int status_id, @Field("page") int page, @Field("p") String package_name, @Field("v") String version);

    @FormUrlEncoded
    @POST("animes_by_type")
    Call<AnimesModelZTO> getAnimesType(@Field("type_id") int type_id, @Field("page") int page, @Field("p") String package_name, @Field("v") String version);

    @FormUrlEncoded
    @POST("animes_by_year")
    Call<AnimesModelZTO> getAnimesYear(@Field("year") int year, @Field("page") int page, @Field("p") String package_name, @Field("v") String version);

    @FormUrlEncoded
    @POST("animes_by_genre")
    Call<AnimesModelZTO> getAnimesGenre(@Field("genre_id") int genre_id, @Field("page") int page, @Field("p") String package_name, @Field("v") String version);

    /**
     * These fixed lists take only a page number and no filter value.
     */
    @FormUrlEncoded
    @POST("list_completed")
    Call<AnimesModelZTO> getCompleted(@Field("page") int page, @Field("p") String package_name, @Field("v") String version);

    @FormUrlEncoded
    @POST("list_dub")
    Call<AnimesModelZTO> getDubbedVersions(@Field("page") int page, @Field("p") String package_name, @Field("v") String version);

    @FormUrlEncoded
    @POST("list_popular")
    Call<AnimesModelZTO> getPopular(@Field("page") int page, @Field("p") String package_name, @Field("v") String version);

    @FormUrlEncoded
    @POST("list_movies")
    Call<AnimesModelZTO> getMovies(@Field("page") int page, @Field("p") String package_name, @Field("v") String version);

    @FormUrlEncoded
    @POST("list_sub")
    Call<AnimesModelZTO> getAnimes(@Field("page") int page, @Field("p") String package_name, @Field("v") String version);

    @FormUrlEncoded
    @POST("list_ongoing")
    Call<AnimesModelZTO> getOnGoing(@Field("page") int page, @Field("p") String package_name, @Field("v") String version);

    /**
     * Looks up one anime by its full slug and returns its details, not a page of results.
     */
    @FormUrlEncoded
    @POST("anime")
    Call<AnimeModelZTO> getAnime(@Field("full_slug") String full_slug, @Field("p") String package_name, @Field("v") String version);

    /**
     * Takes no key besides package and version.
     */
    @FormUrlEncoded
    @POST("status")
    Call<StatusModelZTO> getStatus(@Field("p") String package_name, @Field("v") String version);

    @FormUrlEncoded
    @POST("episodes")
    Call<EpisodesModelZTO> getEpisodes(@Field("full_slug") String full_slug, @Field("p") String package_name, @Field("v") String version);

    /**
     * The "src" value is sent after the package and version fields.
     */
    @FormUrlEncoded
    @POST("server")
    Call<ServerModelZTO> getServer(@Field("p") String package_name, @Field("v") String version, @Field("src") String src);

    @FormUrlEncoded
    @POST("list_genres")
    Call<GenreModelZTO> getGenresData(@Field("p") String package_name, @Field("v") String version);

    /**
     * The reply body must be a JSON array, since Gson maps it onto a List of schedule items.
     */
    @FormUrlEncoded
    @POST("schedule")
    Call<List<ScheduleModelZTO>> getscheduledAnimes(@Field("p") String package_name, @Field("v") String version);

    /**
     * Sends no page field, so all results come back in one reply.
     */
    @FormUrlEncoded
    @POST("search")
    Call<SearchModelZTO> getSearch(@Field("keyword") String keyword, @Field("p") String package_name, @Field("v") String version);
}
