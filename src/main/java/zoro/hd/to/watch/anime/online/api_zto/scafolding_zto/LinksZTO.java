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

/**
 * Endpoints are relative to the base URL from ApiZTO.getRetrofit(). Every call is a form-encoded
 * POST that carries the "p" and "v" fields alongside its own parameters, so a new endpoint should
 * send them too.
 */
public interface LinksZTO {

    /**
     * Paged lists take the page number in "page"; the other list endpoints below follow the same
     * pattern.
     */
    @FormUrlEncoded
    @POST("latest_episodes")
    Call<LatestModelZTO> getLatestEpisodes(@Field("page") int param1, @Field("p") String param2, @Field("v") String param3);

    /**
     * The episode is looked up by both its own slug and its anime's slug.
     */
    @FormUrlEncoded
    @POST("episode")
    Call<EpisodeModelZTO> getEpisode(@Field("ep_full_slug") String param1, @Field("anime_full_slug") String param2, @Field("p") String param3, @Field("v") String param4);

    /**
     * Filter ids are passed through unchanged as integer form fields.
     */
    @FormUrlEncoded
    @POST("animes_by_status")
    Call<AnimesModelZTO> getAnimeStatus(@Field("status_id") int param1, @Field("page") int param2, @Field("p") String param3, @Field("v") String param4);

    @FormUrlEncoded
    @POST("animes_by_type")
    Call<AnimesModelZTO> getAnimesType(@Field("type_id") int param1, @Field("page") int param2, @Field("p") String param3, @Field("v") String param4);

    @FormUrlEncoded
    @POST("animes_by_year")
    Call<AnimesModelZTO> getAnimesYear(@Field("year") int param1, @Field("page") int param2, @Field("p") String param3, @Field("v") String param4);

    @FormUrlEncoded
    @POST("animes_by_genre")
    Call<AnimesModelZTO> getAnimesGenre(@Field("genre_id") int param1, @Field("page") int param2, @Field("p") String param3, @Field("v") String param4);

    @FormUrlEncoded
    @POST("list_completed")
    Call<AnimesModelZTO> getCompleted(@Field("page") int param1, @Field("p") String param2, @Field("v") String param3);

    @FormUrlEncoded
    @POST("list_dub")
    Call<AnimesModelZTO> getDubbedVersions(@Field("page") int param1, @Field("p") String param2, @Field("v") String param3);

    @FormUrlEncoded
    @POST("list_popular")
    Call<AnimesModelZTO> getPopular(@Field("page") int param1, @Field("p") String param2, @Field("v") String param3);

    @FormUrlEncoded
    @POST("list_movies")
    Call<AnimesModelZTO> getMovies(@Field("page") int param1, @Field("p") String param2, @Field("v") String param3);

    @FormUrlEncoded
    @POST("list_sub")
    Call<AnimesModelZTO> getAnimes(@Field("page") int param1, @Field("p") String param2, @Field("v") String param3);

    @FormUrlEncoded
    @POST("list_ongoing")
    Call<AnimesModelZTO> getOnGoing(@Field("page") int param1, @Field("p") String param2, @Field("v") String param3);

    @FormUrlEncoded
    @POST("anime")
    Call<AnimeModelZTO> getAnime(@Field("full_slug") String param1, @Field("p") String param2, @Field("v") String param3);

    @FormUrlEncoded
    @POST("status")
    Call<StatusModelZTO> getStatus(@Field("p") String param1, @Field("v") String param2);

    @FormUrlEncoded
    @POST("episodes")
    Call<EpisodesModelZTO> getEpisodes(@Field("full_slug") String param1, @Field("p") String param2, @Field("v") String param3);

    /**
     * Unlike the other endpoints, "src" comes after "p" and "v", so callers must mind the argument
     * order.
     */
    @FormUrlEncoded
    @POST("server")
    Call<ServerModelZTO> getServer(@Field("p") String param1, @Field("v") String param2, @Field("src") String param3);

    @FormUrlEncoded
    @POST("list_genres")
    Call<GenreModelZTO> getGenresData(@Field("p") String param1, @Field("v") String param2);

    /**
     * The response body is a bare JSON array, hence a List rather than a wrapper model.
     */
    @FormUrlEncoded
    @POST("schedule")
    Call<List<ScheduleModelZTO>> getscheduledAnimes(@Field("p") String param1, @Field("v") String param2);

    /**
     * Retrofit form-encodes the keyword, so callers pass it unescaped.
     */
    @FormUrlEncoded
    @POST("search")
    Call<SearchModelZTO> getSearch(@Field("keyword") String param1, @Field("p") String param2, @Field("v") String param3);
}
